/*
 * Sends a shelf Request to a service over Binder, together with an ICallObserver for the reply.
 * asInterface gives the local Stub or a ShelfCtrlProxy around a remote binder, and onTransact
 * unpacks transaction 1 into call(). The observer travels as a binder, so the service answers
 * through ICallObserver.onCallResult rather than through a return value.
 */
package com.oplus.ota.shelf;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IShelfCtrl extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.ota.shelf.IShelfCtrl";

    void call(Request request, ICallObserver iCallObserver) throws RemoteException;

    public static abstract class Stub extends Binder implements IShelfCtrl {
        static final int TRANSACTION_call = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IShelfCtrl asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IShelfCtrl)) {
                ShelfCtrlProxy proxy = new ShelfCtrlProxy();
                proxy.remote = iBinder;
                return proxy;
            }
            return (IShelfCtrl) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            if (i == 1598968902) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            } else if (i != 1) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                // Reads in the order the caller wrote: the presence int, the Request only if that
                // int is nonzero, then the observer binder. A null binder comes back from
                // asInterface as a null observer.
                call(parcel.readInt() != 0 ? Request.CREATOR.createFromParcel(parcel) : null, ICallObserver.Stub.asInterface(parcel.readStrongBinder()));
                return true;
            }
        }
    }
}
