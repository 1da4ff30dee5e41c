/*
 * Binder client for progress callbacks sent to an observer in another process. Each method builds
 * a data parcel with the interface token and its arguments, runs a transact on remote, and
 * rethrows any exception the observer wrote into the reply. Both parcels are recycled in finally
 * on every path, including when transact or readException throws. The remote field must hold the
 * observer's binder before a call.
 */
package com.oplus.ota.enterprise.download;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IEnterpriseProgressObserver for an observer in another process: each call is
 * written in the order the Stub's onTransact reads it.
 */
final class EnterpriseProgressObserverProxy implements IEnterpriseProgressObserver {
    IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void update(int state, long current, long total) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(state);
            data.writeLong(current);
            data.writeLong(total);
            // Flag 0 is not one-way, so the sender blocks until the observer's method returns, and
            // a slow observer delays whoever reports progress.
            remote.transact(Stub.TRANSACTION_update, data, reply, 0);
            // An exception the observer reports in the reply is rethrown to the caller here.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void reportHistory(int type, int value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(type);
            data.writeInt(value);
            remote.transact(Stub.TRANSACTION_reportHistory, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void finished(boolean success, int result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The boolean travels as an int, 1 for true and 0 for false.
            data.writeInt(success ? 1 : 0);
            data.writeInt(result);
            remote.transact(Stub.TRANSACTION_finished, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onDownloadUpdated(EnterpriseDownloadInfo info) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The same 1/0 presence marker as in the download proxy's start() precedes the info
            // fields, so a null info is sent as a single 0.
            if (info != null) {
                data.writeInt(1);
                info.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(Stub.TRANSACTION_onDownloadUpdated, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
