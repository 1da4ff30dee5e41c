/*
 * Binder client that turns each IEnterpriseDownloadStub call into one transaction on the remote
 * IBinder. request() starts a parcel with the interface token, the method appends its arguments,
 * and call() sends the parcel and checks the reply for an exception the service wrote. Methods
 * that return a value read it from the reply before recycling it, and void methods recycle the
 * reply at once. The remote field must hold the service's binder before any call, since every call
 * goes through it.
 */
package com.oplus.ota.enterprise.download;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IEnterpriseDownloadStub for a download service in another process: each call is
 * written in the order the Stub's onTransact reads it, and its answer read back from the reply.
 */
final class EnterpriseDownloadStubProxy implements IEnterpriseDownloadStub {
    IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * call() owns both parcels. The data parcel is always recycled. On a failed transact or a
     * rethrown remote exception the reply is recycled before the exception propagates, so a caller
     * only has to recycle a reply it actually receives.
     */
    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // readException rethrows an exception the service reported in the reply, so a return
            // value is read only after a successful call.
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    private static Parcel request() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    @Override
    public int getState() throws RemoteException {
        Parcel reply = call(Stub.TRANSACTION_getState, request());
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean isDownloading() throws RemoteException {
        Parcel reply = call(Stub.TRANSACTION_isDownloading, request());
        try {
            // The boolean arrives as an int, and any non-zero value counts as true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void start(EnterpriseDownloadInfo info) throws RemoteException {
        Parcel data = request();
        // A leading 1 or 0 tells the receiving side whether info fields follow, so a null argument
        // can be told apart from a present object.
        if (info != null) {
            data.writeInt(1);
            info.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        call(Stub.TRANSACTION_start, data).recycle();
    }

    @Override
    public void pause() throws RemoteException {
        call(Stub.TRANSACTION_pause, request()).recycle();
    }

    @Override
    public void pauseDueToJob() throws RemoteException {
        call(Stub.TRANSACTION_pauseDueToJob, request()).recycle();
    }

    @Override
    public void cancel() throws RemoteException {
        call(Stub.TRANSACTION_cancel, request()).recycle();
    }

    @Override
    public void registerObserver(String tag, IEnterpriseProgressObserver observer) throws RemoteException {
        Parcel data = request();
        data.writeString(tag);
        // A null observer is sent as a null binder rather than being rejected here.
        data.writeStrongBinder(observer != null ? observer.asBinder() : null);
        call(Stub.TRANSACTION_registerObserver, data).recycle();
    }

    @Override
    public void unregisterObserver(String tag) throws RemoteException {
        Parcel data = request();
        data.writeString(tag);
        call(Stub.TRANSACTION_unregisterObserver, data).recycle();
    }
}
