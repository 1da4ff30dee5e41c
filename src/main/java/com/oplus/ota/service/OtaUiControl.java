/*
 * Defines a Binder interface for driving an update UI, in the usual stub-and-proxy form. A client
 * passes a binder to OtaUiControlStub.asInterface: in the same process it gets the local
 * implementation, otherwise an OtaUiControlProxy that writes the interface token and arguments
 * into a Parcel and calls transact with a fixed code per method. On the serving side onTransact
 * checks the token, reads the arguments in the same order and calls the abstract method a subclass
 * supplies. Codes 1 to 12 and the argument order must match on both sides, or a call reaches the
 * wrong method or reads the wrong values.
 */
package com.oplus.ota.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OtaUiControl extends IInterface {

    /**
     * Subclasses implement the twelve interface methods; this class turns incoming transactions
     * into calls on them.
     */
    abstract class OtaUiControlStub extends Binder implements OtaUiControl {

        /**
         * Client-side implementation that marshals each call over the remote binder; asInterface
         * uses it when no local object is found.
         */
        private static final class OtaUiControlProxy implements OtaUiControl {
            private IBinder remote;

            OtaUiControlProxy(IBinder remoteBinder) {
                this.remote = remoteBinder;
            }

            @Override
            public final void finish() throws RemoteException {
                // Each two-way call uses a request and a reply parcel, both recycled in finally
                // even when transact throws; readException rethrows an exception the server wrote
                // into the reply.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.ota.service.IOTAUICtrl");
                    this.remote.transact(12, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void setUpdateMode(int updateMode) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.ota.service.IOTAUICtrl");
                    // The mode is sent unchanged as an int and read back with readInt under code
                    // 6.
                    obtain.writeInt(updateMode);
                    this.remote.transact(6, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void setSilentMode(boolean silentMode) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.ota.service.IOTAUICtrl");
                    // Booleans travel as 1 or 0, and the stub treats any nonzero value as true.
                    obtain.writeInt(silentMode ? 1 : 0);
                    this.remote.transact(5, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final boolean registerObserver(int flag, IStatusObserver observer) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.ota.service.IOTAUICtrl");
                    obtain.writeInt(flag);
                    // Sends the observer's binder so the service can call back into it; a null
                    // observer becomes a null binder, which the stub turns back into null.
                    obtain.writeStrongInterface(observer);
                    this.remote.transact(7, obtain, obtain2, 0);
                    obtain2.readException();
                    // Nonzero means the service returned true; readException must come first
                    // because the reply holds the exception header before the result.
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void pauseUpdate() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.ota.service.IOTAUICtrl");
                    this.remote.transact(9, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void startUpdate() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.ota.service.IOTAUICtrl");
                    this.remote.transact(4, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void showTip(int errCode, String msg) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.ota.service.IOTAUICtrl");
                    obtain.writeInt(errCode);
                    obtain.writeString(msg);
                    // Flag 1 makes this a one-way call: transact returns without waiting, no reply
                    // parcel is used, and a failure inside the service never reaches the caller.
                    this.remote.transact(2, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public final void reboot() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.ota.service.IOTAUICtrl");
                    this.remote.transact(11, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void showDialog(int dialogType, String msg) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.ota.service.IOTAUICtrl");
                    // The string goes before the int, the reverse of the parameter order;
                    // onTransact case 10 reads them in this same order, so both sides must change
                    // together.
                    obtain.writeString(msg);
                    obtain.writeInt(dialogType);
                    this.remote.transact(10, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void hideUi() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.ota.service.IOTAUICtrl");
                    this.remote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void resumeUpdate() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.ota.service.IOTAUICtrl");
                    this.remote.transact(8, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public final void showUi() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.ota.service.IOTAUICtrl");
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process
         * and implements this interface, and a new proxy otherwise. For example, a binder from a
         * service in another process yields a proxy whose calls all go through transact.
         */
        public static OtaUiControl asInterface(IBinder remote) {
            if (remote == null) {
                return null;
            }
            IInterface iin = remote.queryLocalInterface("com.oplus.ota.service.IOTAUICtrl");
            return (iin == null || !(iin instanceof OtaUiControl)) ? new OtaUiControlProxy(remote) : (OtaUiControl) iin;
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user transaction range carry the token; enforceInterface throws
            // SecurityException if the caller wrote a different descriptor.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.oplus.ota.service.IOTAUICtrl");
            }
            switch (code) {
                case 1:
                    showUi();
                    reply.writeNoException();
                    return true;
                case 2:
                    // No reply is written because the proxy sends this code one-way.
                    showTip(data.readInt(), data.readString());
                    return true;
                case 3:
                    hideUi();
                    reply.writeNoException();
                    return true;
                case 4:
                    startUpdate();
                    reply.writeNoException();
                    return true;
                case 5:
                    setSilentMode(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 6:
                    setUpdateMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 7: {
                    int flag = data.readInt();
                    // A binder from this process is cast directly; one from another process is
                    // wrapped by IStatusObserver.Stub.asInterface.
                    IBinder binder = data.readStrongBinder();
                    IStatusObserver observer;
                    if (binder == null) {
                        observer = null;
                    } else {
                        IInterface iin = binder.queryLocalInterface("com.oplus.ota.service.IStatusObserver");
                        observer = iin != null && iin instanceof IStatusObserver
                                ? (IStatusObserver) iin
                                : IStatusObserver.Stub.asInterface(binder);
                    }
                    boolean registerObserver = registerObserver(flag, observer);
                    reply.writeNoException();
                    // The result follows the exception header as 1 or 0, matching the order in
                    // which the proxy reads it.
                    reply.writeInt(registerObserver ? 1 : 0);
                    return true;
                }
                case 8:
                    resumeUpdate();
                    reply.writeNoException();
                    return true;
                case 9:
                    pauseUpdate();
                    reply.writeNoException();
                    return true;
                case 10: {
                    // String first, then int, matching the proxy's write order.
                    String msg = data.readString();
                    int dialogType = data.readInt();
                    showDialog(dialogType, msg);
                    reply.writeNoException();
                    return true;
                }
                case 11:
                    reboot();
                    reply.writeNoException();
                    return true;
                case 12:
                    finish();
                    reply.writeNoException();
                    return true;
                case 1598968902: // INTERFACE_TRANSACTION
                    // Answers descriptor queries with the same token the proxy writes.
                    reply.writeString("com.oplus.ota.service.IOTAUICtrl");
                    return true;
                default:
                    // Codes not listed here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }


    /**
     * Sent with transaction code 12.
     */
    void finish() throws RemoteException;

    void setUpdateMode(int updateMode) throws RemoteException;

    /**
     * Sent as 1 or 0 under code 5.
     */
    void setSilentMode(boolean silenceMode) throws RemoteException;

    /**
     * Code 7; the result is the value the service wrote into the reply.
     */
    boolean registerObserver(int flag, IStatusObserver observer) throws RemoteException;

    void pauseUpdate() throws RemoteException;

    void startUpdate() throws RemoteException;

    /**
     * One-way under code 2: returns once the call is sent and never reports service failures.
     */
    void showTip(int errCode, String msg) throws RemoteException;

    void reboot() throws RemoteException;

    /**
     * Code 10; the message is marshalled before the type.
     */
    void showDialog(int dialogType, String msg) throws RemoteException;

    void hideUi() throws RemoteException;

    void resumeUpdate() throws RemoteException;

    /**
     * Sent with transaction code 1.
     */
    void showUi() throws RemoteException;

}
