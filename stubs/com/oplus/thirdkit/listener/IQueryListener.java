// Stand-in for the thirdkit SDK's IQueryListener AIDL interface: the binder callback through which the
// thirdkit service hands back the result of a query.
package com.oplus.thirdkit.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback interface whose Stub answers the interface-descriptor query and, for its one
 * call, checks the interface token, reads a string and hands it to onDataReady.
 */
public interface IQueryListener extends IInterface {
    void onDataReady(String data) throws RemoteException;

    abstract class Stub extends Binder implements IQueryListener {
        private static final String DESCRIPTOR = "com.oplus.thirdkit.listener.IQueryListener";
        static final int TRANSACTION_onDataReady = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onDataReady) {
                data.enforceInterface(DESCRIPTOR);
                onDataReady(data.readString());
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
