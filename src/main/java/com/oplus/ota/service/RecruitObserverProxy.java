/*
 * Sends the two IRecruitObserver callbacks to an observer in another process as blocking binder
 * transactions. Code 1 carries recruit info and code 2 carries account info. Each call writes the
 * descriptor first and rethrows any exception the receiving side reports.
 */
package com.oplus.ota.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IRecruitObserver; codes and argument order match IRecruitObserver.Stub.onTransact.
 */
final class RecruitObserverProxy implements IRecruitObserver {
    IBinder remote;

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void updateRecruitInfo(String info) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IRecruitObserver.DESCRIPTOR);
            // A null info string is allowed and reads back as null.
            data.writeString(info);
            this.remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void updateAccountInfo(String info, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IRecruitObserver.DESCRIPTOR);
            data.writeString(info);
            // code follows info because the receiving side reads the string first.
            data.writeInt(code);
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

}
