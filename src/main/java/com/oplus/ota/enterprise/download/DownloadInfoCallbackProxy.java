package com.oplus.ota.enterprise.download;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.remote.IDownloadInfoCallback;

/**
 * Client side of a download-info callback registered from another process: the info is sent as
 * a parcel (presence flag, then the info) under the progress-observer descriptor.
 */
final class DownloadInfoCallbackProxy implements IDownloadInfoCallback {
    private static final String DESCRIPTOR = "com.oplus.ota.enterprise.download.IEnterpriseProgressObserver";
    /**
     * Must equal the code the receiving stub, under DESCRIPTOR, dispatches to its update method.
     */
    private static final int TRANSACTION_onDownloadUpdated = 4;
    private final IBinder remote;

    DownloadInfoCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void notifyDownloadInfo(EnterpriseDownloadInfo info) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The flag lets null be sent. The receiver reads the int first and reads the info only
            // when it is 1.
            if (info != null) {
                data.writeInt(1);
                info.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Flags 0 waits for the receiver to finish. readException rethrows an exception it
            // wrote back.
            remote.transact(TRANSACTION_onDownloadUpdated, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
