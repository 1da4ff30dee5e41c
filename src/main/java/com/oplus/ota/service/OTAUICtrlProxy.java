/*
 * Turns each IOTAUICtrl call from the UI side into one blocking binder transaction on the held
 * remote binder. A data parcel carries the interface descriptor and then the arguments. A reply
 * parcel carries back any exception and, for the two observer registrations, a boolean result.
 * Transaction codes run from 1 to 17 in the order the methods appear, and these codes and the
 * argument order are the whole contract with the receiving stub. Both parcels come from the pool
 * for a single call and go back to it in a finally block.
 */
package com.oplus.ota.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IOTAUICtrl: writes each call into a parcel under the same transaction code and
 * argument order that IOTAUICtrl.Stub.onTransact reads. startDownload (code 2) gets no reply
 * header from the stub, so no exception is read back for it.
 */
final class OTAUICtrlProxy implements IOTAUICtrl {
    /**
     * Binder that every call is sent through and that asBinder hands out; it must be set before
     * the first call, since every method dereferences it.
     */
    IBinder remote;

    @Override
    public IBinder asBinder() {
        // Returns the remote binder rather than this proxy, so handing this interface to another
        // binder call passes on the service's own reference.
        return this.remote;
    }

    @Override
    public void startQueryUpdate() throws RemoteException {
        // Parcels come from a shared pool and must not be used after recycle; the finally block
        // recycles both even when transact throws a RemoteException or readException rethrows one
        // from the service.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The descriptor token goes ahead of any argument so the receiving side can check that
            // the caller speaks this interface before it reads anything else.
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            // Flags 0 makes this a synchronous call: the thread blocks until the service's handler
            // returns and the reply is filled.
            this.remote.transact(1, data, reply, 0);
            // Rethrows an exception the service wrote into the reply header; if none was written
            // it returns quietly and the call completes normally.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startDownload(int mode, String extra) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            // mode is written before extra because the stub reads them in that order; swapping the
            // writes alone would make it read string data as the int.
            data.writeInt(mode);
            // A null extra is allowed: writeString stores a null marker that reads back as null.
            data.writeString(extra);
            // Flags 0 still makes the caller wait for the service to finish, even though nothing
            // is read from the reply afterwards.
            this.remote.transact(2, data, reply, 0);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void pauseDownload() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            this.remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void cancelDownload() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            this.remote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startInstall(boolean flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            // The boolean crosses as an int, true as 1 and false as 0.
            data.writeInt(flag ? 1 : 0);
            this.remote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void unRegisterUpdateObserver(int id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            // The same id used at registration picks which observer is dropped.
            data.writeInt(id);
            this.remote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean registerUpdateObserver(int id, IStatusObserver observer) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            data.writeInt(id);
            // Only the observer's binder crosses the process; a null observer is sent as a null
            // binder instead of causing a NullPointerException here.
            data.writeStrongBinder(observer != null ? observer.asBinder() : null);
            this.remote.transact(7, data, reply, 0);
            reply.readException();
            // The result is read before the finally block recycles reply; the int maps 0 to false
            // and any other value, such as 1, to true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startABUpdate() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            this.remote.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void rebootToSwitchSlot() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            this.remote.transact(9, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void checkLocalFile(String path, int type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            // path is written before type, the order the stub reads them in.
            data.writeString(path);
            data.writeInt(type);
            this.remote.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void tasteUpdateData() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            this.remote.transact(11, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void deleteOtaData() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            this.remote.transact(12, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startQueryRecruitInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            this.remote.transact(13, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startQueryAccountInfo(String account) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            // A null account is allowed and reads back as null on the service side.
            data.writeString(account);
            this.remote.transact(14, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean registerRecruitObserver(int id, IRecruitObserver observer) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            data.writeInt(id);
            // Same null handling as registerUpdateObserver: a null observer becomes a null binder.
            data.writeStrongBinder(observer != null ? observer.asBinder() : null);
            this.remote.transact(15, data, reply, 0);
            reply.readException();
            // Same mapping as registerUpdateObserver: 0 is false, anything else is true, read
            // before the reply is recycled.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void unRegisterRecruitObserver(int id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            data.writeInt(id);
            this.remote.transact(16, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void descriptionErrFeedback(String type, String content) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IOTAUICtrl.DESCRIPTOR);
            // type goes before content; either may be null.
            data.writeString(type);
            data.writeString(content);
            this.remote.transact(17, data, reply, 0);
            // Code 17 is the highest used here, so a new method takes the next free code on both
            // sides.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

}
