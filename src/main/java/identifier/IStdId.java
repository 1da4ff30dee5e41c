/*
 * Declares a Binder interface with one call that fetches an identifier string from a remote
 * service, plus a client-side Proxy that packs the call into a Parcel. getDuid writes the
 * interface token, both arguments and the fixed kind string "DUID", sends transaction code 1 and
 * reads back a string.
 */
package identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStdId extends IInterface {

    public abstract class Stub extends Binder implements IStdId {
        public static final int DEFAULT_VALUE;

        static {
            DEFAULT_VALUE = 0;
        }

        public static final class Proxy implements IStdId {
            /**
             * Must be set before getDuid is called, since every transact goes to it.
             */
            public IBinder remote;

            @Override
            public final String getDuid(String first, String second) throws RemoteException {
                // Both parcels are recycled in the finally block, so they are released even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.stdid.IStdID");
                    data.writeString(first);
                    data.writeString(second);
                    data.writeString("DUID");
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply before the
                    // string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }

    String getDuid(String first, String second) throws RemoteException;
}
