/*
 * Defines a Binder callback interface that delivers progress, state, speed and error events to an
 * observer, which may live in another process. Stub is the receiving side: an implementation
 * extends it, and onTransact unpacks each incoming code and its arguments into one callback
 * method. asInterface turns a raw IBinder into an IObserver, using the local object directly or
 * wrapping the remote one in a proxy.
 */
package com.oplus.ota.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IObserver extends IInterface {
    /**
     * Interface token that is checked on incoming calls and returned to descriptor queries; sender
     * and receiver must use the same string.
     */
    String DESCRIPTOR = "com.oplus.ota.enterprise.IObserver";

    void onRetry(int errorCode) throws RemoteException;

    void onFractionUpdate(float progress) throws RemoteException;

    void onDestroy2() throws RemoteException;

    void onSpeedUpdate(float progress) throws RemoteException;

    void onFinish() throws RemoteException;

    void onTimeRemaining(float progress) throws RemoteException;

    void onStart() throws RemoteException;

    void onCancel() throws RemoteException;

    void onDownloadError(int reason) throws RemoteException;

    void onPause2(boolean result) throws RemoteException;

    void onProgress(int reason) throws RemoteException;

    void onStateChanged(int result) throws RemoteException;

    void onProgressDetail(int result, int code) throws RemoteException;

    void onComplete() throws RemoteException;

    void onResume2() throws RemoteException;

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

        /**
         * Registers this object under DESCRIPTOR so that asInterface, called in the same process,
         * returns it directly instead of a proxy.
         */
        public Stub() {
            attachInterface(this, IObserver.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for null input, returns the same-process object when queryLocalInterface
         * finds one registered under DESCRIPTOR, and otherwise returns a new ObserverProxy whose
         * remote is obj, so calls are forwarded across Binder.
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
            // Codes 1 through 16777215 must begin with the DESCRIPTOR token, and enforceInterface
            // consumes it, so the arguments are read after it. The descriptor query code handled
            // below lies outside this range and skips the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IObserver.DESCRIPTOR);
            }
            // Answers a descriptor query with DESCRIPTOR alone and reads no arguments.
            if (code == 1598968902) {
                reply.writeString(IObserver.DESCRIPTOR);
                return true;
            }
            // Each case reads its arguments in the order the caller wrote them, runs the callback
            // and then writes a no-exception header, so the caller's reply parcel reports success.
            switch (code) {
                case 1:
                    onStateChanged(data.readInt());
                    reply.writeNoException();
                    break;
                case 2:
                    onProgress(data.readInt());
                    reply.writeNoException();
                    break;
                case 3:
                    onDownloadError(data.readInt());
                    reply.writeNoException();
                    break;
                case 4:
                    onCancel();
                    reply.writeNoException();
                    break;
                case 5:
                    onComplete();
                    reply.writeNoException();
                    break;
                case 6:
                    // The boolean arrives as an int: 0 gives onPause2(false), and any other value
                    // gives true.
                    onPause2(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case 7:
                    // Java evaluates arguments left to right, so the first int becomes result and
                    // the second becomes code.
                    onProgressDetail(data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                case 8:
                    onStart();
                    reply.writeNoException();
                    break;
                case 9:
                    onResume2();
                    reply.writeNoException();
                    break;
                case 10:
                    // Cases 10 to 12 each read one float, so the sender must write it with
                    // writeFloat.
                    onSpeedUpdate(data.readFloat());
                    reply.writeNoException();
                    break;
                case 11:
                    onTimeRemaining(data.readFloat());
                    reply.writeNoException();
                    break;
                case 12:
                    onFractionUpdate(data.readFloat());
                    reply.writeNoException();
                    break;
                case 13:
                    onFinish();
                    reply.writeNoException();
                    break;
                case 14:
                    onRetry(data.readInt());
                    reply.writeNoException();
                    break;
                case 15:
                    onDestroy2();
                    reply.writeNoException();
                    break;
                default:
                    // Unknown codes go to Binder's default handling, whose return value is passed
                    // back.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }
    }
}
