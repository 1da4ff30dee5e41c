package com.oplus.ota.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface through which the update service reports check, download and A/B update
 * progress.
 */
public interface IObserver extends IInterface {
    String DESCRIPTOR = "com.oplus.ota.enterprise.IObserver";

    void abUpdateError(int errorCode) throws RemoteException;

    void abUpdateFinalizing(float progress) throws RemoteException;

    void abUpdateLowMemory() throws RemoteException;

    void abUpdateProgress(float progress) throws RemoteException;

    void abUpdateSuccess() throws RemoteException;

    void abUpdateVerifying(float progress) throws RemoteException;

    void abUpdateWaiting() throws RemoteException;

    void downloadError() throws RemoteException;

    void downloadFailed(int reason) throws RemoteException;

    void downloadFinished(boolean result) throws RemoteException;

    void downloadPause(int reason) throws RemoteException;

    void hasUpdate(int result) throws RemoteException;

    void showVerifyResult(int result, int code) throws RemoteException;

    void update() throws RemoteException;

    void updateLoading() throws RemoteException;

    /**
     * Codes 1 to 15 are fixed by the switch order below and must match the caller's proxy.
     */
    abstract class Stub extends Binder implements IObserver {
        static final int TRANSACTION_abUpdateError = 14;
        static final int TRANSACTION_abUpdateFinalizing = 12;
        static final int TRANSACTION_abUpdateLowMemory = 15;
        static final int TRANSACTION_abUpdateProgress = 10;
        static final int TRANSACTION_abUpdateSuccess = 13;
        static final int TRANSACTION_abUpdateVerifying = 11;
        static final int TRANSACTION_abUpdateWaiting = 8;
        static final int TRANSACTION_downloadError = 4;
        static final int TRANSACTION_downloadFailed = 3;
        static final int TRANSACTION_downloadFinished = 6;
        static final int TRANSACTION_downloadPause = 2;
        static final int TRANSACTION_hasUpdate = 1;
        static final int TRANSACTION_showVerifyResult = 7;
        static final int TRANSACTION_update = 5;
        static final int TRANSACTION_updateLoading = 9;

        public Stub() {
            attachInterface(this, IObserver.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns the local object when in process, otherwise a proxy; a null binder gives null.
         */
        public static IObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IObserver.DESCRIPTOR);
            if (iin != null && iin instanceof IObserver) {
                return (IObserver) iin;
            }
            ObserverProxy proxy = new ObserverProxy();
            proxy.remote = obj;
            return proxy;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user-range codes carry the interface token to check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IObserver.DESCRIPTOR);
            }
            // Interface query transaction; the reply is the descriptor string.
            if (code == 1598968902) {
                reply.writeString(IObserver.DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1:
                    hasUpdate(data.readInt());
                    reply.writeNoException();
                    break;
                case 2:
                    downloadPause(data.readInt());
                    reply.writeNoException();
                    break;
                case 3:
                    downloadFailed(data.readInt());
                    reply.writeNoException();
                    break;
                case 4:
                    downloadError();
                    reply.writeNoException();
                    break;
                case 5:
                    update();
                    reply.writeNoException();
                    break;
                case 6:
                    // A boolean arrives as an int, where any non-zero value means true.
                    downloadFinished(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case 7:
                    // The two ints are read in declaration order, result first and code second.
                    showVerifyResult(data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                case 8:
                    abUpdateWaiting();
                    reply.writeNoException();
                    break;
                case 9:
                    updateLoading();
                    reply.writeNoException();
                    break;
                case 10:
                    // Progress values arrive as floats, read in the same width the sender wrote.
                    abUpdateProgress(data.readFloat());
                    reply.writeNoException();
                    break;
                case 11:
                    abUpdateVerifying(data.readFloat());
                    reply.writeNoException();
                    break;
                case 12:
                    abUpdateFinalizing(data.readFloat());
                    reply.writeNoException();
                    break;
                case 13:
                    abUpdateSuccess();
                    reply.writeNoException();
                    break;
                case 14:
                    abUpdateError(data.readInt());
                    reply.writeNoException();
                    break;
                case 15:
                    abUpdateLowMemory();
                    reply.writeNoException();
                    break;
                default:
                    // Unknown codes are passed to Binder for its own system transactions.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }
    }
}
