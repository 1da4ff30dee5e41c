/*
 * Declares a Binder interface for controlling a download job: start it with an
 * EnterpriseDownloadInfo, pause or cancel it, read its state, and register tag-keyed
 * IEnterpriseProgressObserver callbacks. It also declares the Stub that receives those calls. A
 * service subclasses Stub and implements the methods, and a client passes a binder to
 * Stub.asInterface to get a callable object. Each incoming call reaches onTransact, which checks
 * the interface token, reads arguments in a fixed order, runs the method and writes a no-exception
 * header plus any result.
 */
package com.oplus.ota.enterprise.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEnterpriseDownloadStub extends IInterface {
    /**
     * Interface token: attached by the Stub constructor, looked up by asInterface, checked on
     * incoming data and returned for the interface query, so all four places depend on this one
     * string.
     */
    public static final String DESCRIPTOR = "com.oplus.ota.enterprise.download.IEnterpriseDownloadStub";

    void cancel() throws RemoteException;

    int getState() throws RemoteException;

    boolean isDownloading() throws RemoteException;

    void pause() throws RemoteException;

    void pauseDueToJob() throws RemoteException;

    void registerObserver(String tag, IEnterpriseProgressObserver observer) throws RemoteException;

    void start(EnterpriseDownloadInfo info) throws RemoteException;

    void unregisterObserver(String tag) throws RemoteException;

    public static abstract class Stub extends Binder implements IEnterpriseDownloadStub {
        /**
         * Call code for each method; onTransact matches the same numbers written as literals, so
         * renumbering means changing both and whatever sends them.
         */
        static final int TRANSACTION_cancel = 5;
        static final int TRANSACTION_getState = 1;
        static final int TRANSACTION_isDownloading = 8;
        static final int TRANSACTION_pause = 3;
        static final int TRANSACTION_pauseDueToJob = 4;
        static final int TRANSACTION_registerObserver = 6;
        static final int TRANSACTION_start = 2;
        static final int TRANSACTION_unregisterObserver = 7;

        public Stub() {
            attachInterface(this, IEnterpriseDownloadStub.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder is a local Stub registered under this
         * token, it returns that object itself. Otherwise it returns a new
         * EnterpriseDownloadStubProxy whose remote field holds the binder.
         */
        public static IEnterpriseDownloadStub asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IEnterpriseDownloadStub.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IEnterpriseDownloadStub)) {
                return (IEnterpriseDownloadStub) queryLocalInterface;
            }
            EnterpriseDownloadStubProxy enterpriseDownloadStubProxy = new EnterpriseDownloadStubProxy();
            enterpriseDownloadStubProxy.remote = iBinder;
            return enterpriseDownloadStubProxy;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes from IBinder.FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION must begin
            // with the caller's token; enforceInterface throws if it differs.
            if (1 <= code && code <= 16777215) {
                data.enforceInterface(IEnterpriseDownloadStub.DESCRIPTOR);
            }
            // IBinder.INTERFACE_TRANSACTION, answered with the descriptor alone and no exception
            // header.
            if (code == 1598968902) {
                reply.writeString(IEnterpriseDownloadStub.DESCRIPTOR);
                return true;
            } else if (code == 8) {
                boolean isDownloading = isDownloading();
                reply.writeNoException();
                // The boolean is sent as an int, 1 for true and 0 for false, after the header the
                // caller reads first.
                reply.writeInt(isDownloading ? 1 : 0);
                return true;
            } else {
                switch (code) {
                    case 1:
                        int state = getState();
                        reply.writeNoException();
                        reply.writeInt(state);
                        return true;
                    case 2:
                        // A leading int says whether an info follows: 0 passes null to start, and
                        // any other value unparcels one through CREATOR.
                        start(data.readInt() != 0 ? EnterpriseDownloadInfo.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 3:
                        pause();
                        reply.writeNoException();
                        return true;
                    case 4:
                        pauseDueToJob();
                        reply.writeNoException();
                        return true;
                    case 5:
                        cancel();
                        reply.writeNoException();
                        return true;
                    case 6:
                        // The tag string is read before the observer binder, matching the caller's
                        // write order; a null binder yields a null observer.
                        registerObserver(data.readString(), IEnterpriseProgressObserver.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 7:
                        unregisterObserver(data.readString());
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
