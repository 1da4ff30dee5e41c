/*
 * Delivers the result of a shelf call over Binder. A receiver extends Stub and implements
 * onCallResult. asInterface turns a binder into either the local Stub itself or a
 * CallObserverProxy holding the binder. onTransact unpacks transaction 1 into a nullable Response
 * and passes it to onCallResult.
 */
package com.oplus.ota.shelf;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallObserver extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.ota.shelf.ICallObserver";

    void onCallResult(Response response) throws RemoteException;

    public static abstract class Stub extends Binder implements ICallObserver {
        static final int TRANSACTION_onCallResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is an ICallObserver is returned
         * as is, so same-process calls skip parceling. Any other binder is wrapped in a new proxy.
         */
        public static ICallObserver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICallObserver)) {
                CallObserverProxy proxy = new CallObserverProxy();
                proxy.remote = iBinder;
                return proxy;
            }
            return (ICallObserver) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Codes from 1 through 16777215 must carry this descriptor as their interface token,
            // so a parcel written for another interface is rejected here before any data is read.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            if (i == 1598968902) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            } else if (i != 1) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                // A leading int marks presence: zero yields a null Response, and any other value
                // means the Response fields follow.
                onCallResult(parcel.readInt() != 0 ? Response.CREATOR.createFromParcel(parcel) : null);
                return true;
            }
        }
    }
}
