/*
 * Declares a callback interface whose four void methods carry a download's state with current and
 * total counts, a history entry, a finish flag with result, or a whole EnterpriseDownloadInfo. It
 * also declares the receiving Stub. A listener subclasses Stub, and IEnterpriseDownloadStub's
 * onTransact converts a sent binder into this type through asInterface for registerObserver.
 * onTransact checks the token, unpacks arguments and calls the matching method.
 */
package com.oplus.ota.enterprise.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEnterpriseProgressObserver extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.ota.enterprise.download.IEnterpriseProgressObserver";

    void finished(boolean success, int result) throws RemoteException;

    void onDownloadUpdated(EnterpriseDownloadInfo info) throws RemoteException;

    void reportHistory(int type, int value) throws RemoteException;

    void update(int state, long current, long total) throws RemoteException;

    public static abstract class Stub extends Binder implements IEnterpriseProgressObserver {
        /**
         * Call codes; the if-chain in onTransact tests the same values as literals, so both must
         * change together.
         */
        static final int TRANSACTION_finished = 3;
        static final int TRANSACTION_onDownloadUpdated = 4;
        static final int TRANSACTION_reportHistory = 2;
        static final int TRANSACTION_update = 1;

        public Stub() {
            attachInterface(this, IEnterpriseProgressObserver.DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a local Stub holding this token is returned directly.
         * Anything else is wrapped in a new EnterpriseProgressObserverProxy that keeps it in
         * remote.
         */
        public static IEnterpriseProgressObserver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IEnterpriseProgressObserver.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IEnterpriseProgressObserver)) {
                return (IEnterpriseProgressObserver) queryLocalInterface;
            }
            EnterpriseProgressObserverProxy enterpriseProgressObserverProxy = new EnterpriseProgressObserverProxy();
            enterpriseProgressObserverProxy.remote = iBinder;
            return enterpriseProgressObserverProxy;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (1 <= code && code <= 16777215) {
                data.enforceInterface(IEnterpriseProgressObserver.DESCRIPTOR);
            }
            if (code == 1598968902) {
                reply.writeString(IEnterpriseProgressObserver.DESCRIPTOR);
                return true;
            } else if (code == 1) {
                // Reads state, then current, then total as two longs; the caller must write them
                // in exactly this order and width.
                update(data.readInt(), data.readLong(), data.readLong());
                reply.writeNoException();
                return true;
            } else if (code != 2) {
                if (code == 3) {
                    // Success arrives as an int, with nonzero meaning true, followed by the result
                    // int.
                    finished(data.readInt() != 0, data.readInt());
                    reply.writeNoException();
                    return true;
                } else if (code == 4) {
                    onDownloadUpdated(data.readInt() != 0 ? EnterpriseDownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                } else {
                    return super.onTransact(code, data, reply, flags);
                }
            } else {
                reportHistory(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
        }
    }
}
