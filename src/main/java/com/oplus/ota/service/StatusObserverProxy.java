/*
 * Lets the OTA service push update states to an observer in another process. Every method is one
 * blocking binder transaction with its own code, 1 to 24 in method order, carrying the
 * IStatusObserver descriptor and then any argument. Most callbacks carry nothing beyond the
 * descriptor; the rest carry one int, two ints, a boolean sent as an int, or a float progress
 * value. Each call waits for the observer's side to finish and then rethrows any exception it
 * wrote into the reply. A dead observer process surfaces as a RemoteException that the sending
 * service has to handle.
 */
package com.oplus.ota.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IStatusObserver, used by the service to call an observer living in another
 * process; codes and argument order match IStatusObserver.Stub.onTransact.
 */
final class StatusObserverProxy implements IStatusObserver {
    /**
     * Binder of the observer process that every callback is sent to; it must be set before the
     * first call.
     */
    IBinder remote;

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void hasUpdate(int type) throws RemoteException {
        // Both pooled parcels are recycled in finally, so they go back to the pool even when the
        // observer process has died and transact throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Descriptor first, so the receiving stub can check the interface before reading the
            // argument.
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            data.writeInt(type);
            // Flags 0: the service thread blocks until the observer returns, so a slow observer
            // holds up whoever sent the notification.
            this.remote.transact(1, data, reply, 0);
            // Rethrows an exception written by the observer's handler; with none it simply
            // returns.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void downloadPause(int reason) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            // reason travels as a plain int; its meaning is fixed only by what both sides agree
            // on.
            data.writeInt(reason);
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void downloadFailed() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            // No payload; codes 3 and 4 are all that tell downloadFailed from downloadError.
            this.remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void downloadError() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            this.remote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void updateDownloadProgress() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            // Carries no progress value, only the code.
            this.remote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void downLoadFinished(boolean success) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            // The boolean crosses as an int, true as 1 and false as 0.
            data.writeInt(success ? 1 : 0);
            this.remote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void showVerifyResult(int result, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            // result is written before code, the order the stub reads them in.
            data.writeInt(result);
            data.writeInt(code);
            this.remote.transact(7, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void downloadTasteLimitFailed() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            this.remote.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void abUpdateWaiting() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            this.remote.transact(9, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void updateLoading() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            this.remote.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void abUpdateProgress(float progress) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            // writeFloat keeps the exact 32-bit value in whatever scale the sender uses, so 0.5
            // arrives as 0.5.
            data.writeFloat(progress);
            this.remote.transact(11, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void abUpdateVerifying(float progress) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            // Same float encoding as abUpdateProgress; only code 12 marks this as the verifying
            // phase.
            data.writeFloat(progress);
            this.remote.transact(12, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void abUpdateFinalizing(float progress) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            // Same encoding again; code 13 marks the finalizing phase.
            data.writeFloat(progress);
            this.remote.transact(13, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void abUpdateSuccess() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            this.remote.transact(14, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void abUpdateError(int errorCode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            // The error code is passed through unchanged as an int.
            data.writeInt(errorCode);
            this.remote.transact(15, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void abUpdateLowMemory() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            this.remote.transact(16, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void localPackageMatched() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            this.remote.transact(17, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void localUpdateFailed(int reason) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            // Payload is one int reason, the same shape as localUpdateForbid; only codes 18 and 19
            // separate the two.
            data.writeInt(reason);
            this.remote.transact(18, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void localUpdateForbid(int reason) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            // Same int payload as localUpdateFailed, sent under code 19.
            data.writeInt(reason);
            this.remote.transact(19, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void changeLoadingFragment() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            this.remote.transact(20, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void showDownloadLowMemory() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            this.remote.transact(21, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void showUpdateLowPower() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            this.remote.transact(22, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void noneAbUpdateLowMemory() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            this.remote.transact(23, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void refreshUIBystate() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IStatusObserver.DESCRIPTOR);
            // Code 24 is the highest used here, so a new callback takes the next free code on both
            // sides.
            this.remote.transact(24, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

}
