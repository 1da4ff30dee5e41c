/*
 * Client side of the shelf-control Binder interface. asInterface turns a service IBinder into an
 * IShelfCtrl, and the Proxy marshals sendRequest into one transaction that carries the Request and
 * the ICallObserver that will receive the result. Results come back asynchronously through that
 * observer's onTransact, not through this call.
 */
package app.sota;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oplus.ota.shelf.Request;

public interface IShelfCtrl extends IInterface {
    void sendRequest(Request request, ICallObserver iCallObserver) throws RemoteException;

    public static abstract class Stub extends Binder implements IShelfCtrl {

        /**
         * Returns null for a null binder. When the service lives in the same process, the local
         * object is returned directly and no parceling takes place.
         */
        public static IShelfCtrl asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.ota.shelf.IShelfCtrl");
            if (queryLocalInterface != null && (queryLocalInterface instanceof IShelfCtrl)) {
                return (IShelfCtrl) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        private static final class Proxy implements IShelfCtrl {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public void sendRequest(Request request, ICallObserver iCallObserver) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.ota.shelf.IShelfCtrl");
                    // The 1 marks a non-null Request, which matches the flag-then-parcelable
                    // layout the receiver reads; request must not be null, because writeToParcel
                    // is called on it unconditionally.
                    obtain.writeInt(1);
                    request.writeToParcel(obtain, 0);
                    // The observer is written as a binder, so the service can call back into this
                    // process.
                    obtain.writeStrongInterface(iCallObserver);
                    // one-way transaction, no reply parcel
                    this.remote.transact(1, obtain, null, 1);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    obtain.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
