/*
 * Declares the callback interface a listener implements to receive twenty-four void notifications,
 * each with no argument or with an int, a float, a boolean or two ints. It also declares the
 * receiving Stub. A listener subclasses Stub and is registered through IOTAUICtrl's
 * registerUpdateObserver, whose onTransact converts the sent binder with this Stub's asInterface.
 * For each incoming code, onTransact reads the arguments in order, runs the method and writes a
 * no-exception header; nothing else is written back.
 */
package com.oplus.ota.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStatusObserver extends IInterface {
    /**
     * Token used by attachInterface, by asInterface's local lookup, by enforceInterface on
     * incoming data and in the interface-query reply, so these stay consistent only while all
     * share this string.
     */
    public static final String DESCRIPTOR = "com.oplus.ota.service.IStatusObserver";

    void abUpdateError(int errorCode) throws RemoteException;

    void abUpdateFinalizing(float progress) throws RemoteException;

    void abUpdateLowMemory() throws RemoteException;

    void abUpdateProgress(float progress) throws RemoteException;

    void abUpdateSuccess() throws RemoteException;

    void abUpdateVerifying(float progress) throws RemoteException;

    void abUpdateWaiting() throws RemoteException;

    void changeLoadingFragment() throws RemoteException;

    void downLoadFinished(boolean success) throws RemoteException;

    void downloadError() throws RemoteException;

    void downloadFailed() throws RemoteException;

    void downloadPause(int reason) throws RemoteException;

    void downloadTasteLimitFailed() throws RemoteException;

    void hasUpdate(int type) throws RemoteException;

    void localPackageMatched() throws RemoteException;

    void localUpdateFailed(int reason) throws RemoteException;

    void localUpdateForbid(int reason) throws RemoteException;

    void noneAbUpdateLowMemory() throws RemoteException;

    void refreshUIBystate() throws RemoteException;

    void showDownloadLowMemory() throws RemoteException;

    void showUpdateLowPower() throws RemoteException;

    void showVerifyResult(int result, int code) throws RemoteException;

    void updateDownloadProgress() throws RemoteException;

    void updateLoading() throws RemoteException;

    public static abstract class Stub extends Binder implements IStatusObserver {
        /**
         * Codes 1 to 24, one per method with none skipped. onTransact's switch uses the same
         * literals, so a new method needs a free code, such as 25, in both places and in the
         * sender.
         */
        static final int TRANSACTION_abUpdateError = 15;
        static final int TRANSACTION_abUpdateFinalizing = 13;
        static final int TRANSACTION_abUpdateLowMemory = 16;
        static final int TRANSACTION_abUpdateProgress = 11;
        static final int TRANSACTION_abUpdateSuccess = 14;
        static final int TRANSACTION_abUpdateVerifying = 12;
        static final int TRANSACTION_abUpdateWaiting = 9;
        static final int TRANSACTION_changeLoadingFragment = 20;
        static final int TRANSACTION_downLoadFinished = 6;
        static final int TRANSACTION_downloadError = 4;
        static final int TRANSACTION_downloadFailed = 3;
        static final int TRANSACTION_downloadPause = 2;
        static final int TRANSACTION_downloadTasteLimitFailed = 8;
        static final int TRANSACTION_hasUpdate = 1;
        static final int TRANSACTION_localPackageMatched = 17;
        static final int TRANSACTION_localUpdateFailed = 18;
        static final int TRANSACTION_localUpdateForbid = 19;
        static final int TRANSACTION_noneAbUpdateLowMemory = 23;
        static final int TRANSACTION_refreshUIBystate = 24;
        static final int TRANSACTION_showDownloadLowMemory = 21;
        static final int TRANSACTION_showUpdateLowPower = 22;
        static final int TRANSACTION_showVerifyResult = 7;
        static final int TRANSACTION_updateDownloadProgress = 5;
        static final int TRANSACTION_updateLoading = 10;

        /**
         * Registers this object under DESCRIPTOR so asInterface's queryLocalInterface finds it and
         * returns it without a proxy when the caller holds the same object.
         */
        public Stub() {
            attachInterface(this, IStatusObserver.DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a local Stub under this token is returned directly.
         * Anything else is wrapped in a new StatusObserverProxy with remote set to the binder.
         */
        public static IStatusObserver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IStatusObserver.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IStatusObserver)) {
                return (IStatusObserver) queryLocalInterface;
            }
            StatusObserverProxy statusObserverProxy = new StatusObserverProxy();
            statusObserverProxy.remote = iBinder;
            return statusObserverProxy;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // User-range codes must start with this token; enforceInterface throws on any other
            // descriptor.
            if (1 <= code && code <= 16777215) {
                data.enforceInterface(IStatusObserver.DESCRIPTOR);
            }
            // IBinder.INTERFACE_TRANSACTION, answered with the descriptor only.
            if (code == 1598968902) {
                reply.writeString(IStatusObserver.DESCRIPTOR);
                return true;
            }
            // Each handled case returns true straight after the no-exception header, since no
            // method here has a result.
            switch (code) {
                case 1:
                    hasUpdate(data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    downloadPause(data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                    downloadFailed();
                    reply.writeNoException();
                    return true;
                case 4:
                    downloadError();
                    reply.writeNoException();
                    return true;
                case 5:
                    updateDownloadProgress();
                    reply.writeNoException();
                    return true;
                case 6:
                    // The boolean is sent as an int, and nonzero means true.
                    downLoadFinished(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 7:
                    // Two ints in order: result first, then code.
                    showVerifyResult(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 8:
                    downloadTasteLimitFailed();
                    reply.writeNoException();
                    return true;
                case 9:
                    abUpdateWaiting();
                    reply.writeNoException();
                    return true;
                case 10:
                    updateLoading();
                    reply.writeNoException();
                    return true;
                case 11:
                    // Progress arrives through readFloat, and cases 11 to 13 share this layout.
                    // The sender must therefore write a float, not an int or double, or the value
                    // read differs.
                    abUpdateProgress(data.readFloat());
                    reply.writeNoException();
                    return true;
                case 12:
                    abUpdateVerifying(data.readFloat());
                    reply.writeNoException();
                    return true;
                case 13:
                    abUpdateFinalizing(data.readFloat());
                    reply.writeNoException();
                    return true;
                case 14:
                    abUpdateSuccess();
                    reply.writeNoException();
                    return true;
                case 15:
                    // The error code is the only argument, a single int, as in cases 2, 18 and 19.
                    abUpdateError(data.readInt());
                    reply.writeNoException();
                    return true;
                case 16:
                    abUpdateLowMemory();
                    reply.writeNoException();
                    return true;
                case 17:
                    localPackageMatched();
                    reply.writeNoException();
                    return true;
                case 18:
                    localUpdateFailed(data.readInt());
                    reply.writeNoException();
                    return true;
                case 19:
                    localUpdateForbid(data.readInt());
                    reply.writeNoException();
                    return true;
                case 20:
                    changeLoadingFragment();
                    reply.writeNoException();
                    return true;
                case 21:
                    showDownloadLowMemory();
                    reply.writeNoException();
                    return true;
                case 22:
                    showUpdateLowPower();
                    reply.writeNoException();
                    return true;
                case 23:
                    noneAbUpdateLowMemory();
                    reply.writeNoException();
                    return true;
                case 24:
                    refreshUIBystate();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes outside 1 to 24, other than the interface query, go to
                    // Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
