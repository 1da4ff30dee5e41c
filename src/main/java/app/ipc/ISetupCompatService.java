/*
 * Declares a binder interface with two calls, and the client side that turns an IBinder into it.
 * asInterface returns the in-process object when the binder holds one under the descriptor.
 * Otherwise it wraps the binder in Proxy, which writes each call into a Parcel and sends it with
 * transact. Both calls pass flag 1, which is IBinder's one-way flag, so transact returns without
 * waiting and no reply is read.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISetupCompatService extends IInterface {

    void x(Bundle bundle, String value) throws RemoteException;

    void z(int type, Bundle bundle, Bundle extras) throws RemoteException;

    public abstract class Stub extends Binder implements ISetupCompatService {
        public static ISetupCompatService asInterface(IBinder binder) {
            // A null binder yields null, not a proxy.
            if (binder == null) {
                return null;
            }
            // This descriptor must match the interface token each Proxy call writes.
            IInterface localInterface = binder.queryLocalInterface("com.google.android.setupcompat.ISetupCompatService");
            if (localInterface == null || !(localInterface instanceof ISetupCompatService)) {
                return new Proxy(binder);
            }
            return (ISetupCompatService) localInterface;
        }

        private static final class Proxy implements ISetupCompatService {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override // app.ipc.ISetupCompatService
            public final void x(Bundle bundle, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.setupcompat.ISetupCompatService");
                    // The string is written before the bundle, against the parameter order, so the
                    // receiver must read in that order.
                    data.writeString(value);
                    // A nullable Bundle is sent as a presence int: 1 followed by its contents, or
                    // 0 alone for null.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Transaction code 1 selects x and 2 selects z. The reply is null because the
                    // call is one-way.
                    this.remote.transact(1, data, null, 1);
                } finally {
                    // The parcel is recycled even when transact throws RemoteException.
                    data.recycle();
                }
            }

            @Override // app.ipc.ISetupCompatService
            public final void z(int type, Bundle bundle, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.setupcompat.ISetupCompatService");
                    // Order is type, bundle, extras, and each bundle has its own flag. Example:
                    // z(3, null, b) writes 3, 0, 1, then b.
                    data.writeInt(type);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
