/*
 * Defines the binder interface that controls enterprise downloads, together with both of its
 * sides. EnterpriseDownloadBinderStub reads incoming transaction codes and turns them back into
 * method calls, while EnterpriseDownloadProxy writes each call into a Parcel after the interface
 * token and sends it with transact. asInterface chooses between them: in the same process it
 * returns the stub itself, and otherwise it wraps the binder in a proxy. Both sides must agree on
 * the descriptor string and on the code numbers; the proxy here sends codes 2, 3, 5, 6 and 7.
 */
package com.oplus.ota.enterprise.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.remote.IDownloadInfoCallback;

public interface IEnterpriseDownload extends IInterface {
    void registerObserver(String deviceId, IDownloadInfoCallback callback) throws RemoteException;

    void pauseDownload() throws RemoteException;

    void unregisterObserver(String deviceId) throws RemoteException;

    void cancel() throws RemoteException;

    void startDownload(EnterpriseDownloadInfo info) throws RemoteException;

    abstract class EnterpriseDownloadBinderStub extends Binder implements IEnterpriseDownload {
        public static final int NO_FLAGS = 0;

        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 0xFFFFFF are the user call range and must carry the matching
            // interface token. Built-in system codes, such as the descriptor query below, skip
            // this check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.oplus.ota.enterprise.download.IEnterpriseDownloadStub");
            }
            switch (code) {
                // Writes the NO_FLAGS value (0) after the exception header.
                case 1://flag
                    reply.writeNoException();
                    reply.writeInt(NO_FLAGS);
                    break;
                case 2://startDownload
                    // A leading int marks whether an info follows; 0 yields null, and
                    // DownloadBinder.startDownload returns at once on null.
                    this.startDownload(data.readInt() != 0 ? EnterpriseDownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                case 3://pauseDownload
                    this.pauseDownload();
                    reply.writeNoException();
                    break;
                case 4://pauseDownloadByAutoJob
                    ((EnterpriseDownloadService.DownloadBinder) this).pauseDownloadByAutoJob();
                    reply.writeNoException();
                    break;
                case 5://cancel
                    this.cancel();
                    reply.writeNoException();
                    break;
                case 6://registerObserver
                    String deviceId = data.readString();
                    IDownloadInfoCallback callback = null;
                    IBinder callbackBinder = data.readStrongBinder();
                    if (callbackBinder != null) {
                        // The callback is looked up under its own descriptor. A local object that
                        // implements IDownloadInfoCallback is used directly, and anything else is
                        // wrapped in DownloadInfoCallbackProxy. A null binder registers a null
                        // observer, which clears the service's observer.
                        IInterface localInterface = callbackBinder.queryLocalInterface("com.oplus.ota.enterprise.download.IEnterpriseProgressObserver");
                        if (localInterface != null && localInterface instanceof IDownloadInfoCallback) {
                            callback = (IDownloadInfoCallback) localInterface;
                        } else {
                            callback = new DownloadInfoCallbackProxy(callbackBinder);
                        }
                    }
                    this.registerObserver(deviceId, callback);
                    reply.writeNoException();
                    break;
                case 7://unregisterObserver
                    String unregisterId = data.readString();
                    this.unregisterObserver(unregisterId);
                    reply.writeNoException();
                    break;
                case  8://isDwnloading
                    boolean isDownloading = ((EnterpriseDownloadService.DownloadBinder) this).isServiceDownloading();
                    reply.writeNoException();
                    // The boolean goes out as an int: 1 while downloading, 0 otherwise.
                    reply.writeInt(isDownloading ? 1 : 0);
                    break;
                case 1598968902://0x5f4e5446 INTERFACE_TRANSACTION
                    reply.writeString("com.oplus.ota.enterprise.download.IEnterpriseDownloadStub");
                    break;
                default:
                    // Unknown codes fall through to Binder's default handling instead of returning
                    // true.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        public static IEnterpriseDownload asInterface(IBinder binder) {
            // A null binder, for example from a failed bind, gives a null interface rather than a
            // proxy.
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.oplus.ota.enterprise.download.IEnterpriseDownloadStub");
            if (localInterface != null && localInterface instanceof IEnterpriseDownload) {
                return (IEnterpriseDownload) localInterface;
            } else {
                return new EnterpriseDownloadProxy(binder);
            }
        }

        private static final class EnterpriseDownloadProxy implements IEnterpriseDownload {
            private IBinder remote;

            EnterpriseDownloadProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void registerObserver(String deviceId, IDownloadInfoCallback callback) throws RemoteException {
                // Every proxy method follows the same pattern: obtain two parcels, write the token
                // and arguments, transact, then let readException rethrow any exception the stub
                // recorded. Both parcels are recycled in finally, even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.oplus.ota.enterprise.download.IEnterpriseDownloadStub");
                    data.writeString(deviceId);
                    // A null callback is written as a null binder, which the stub turns into a
                    // null observer.
                    data.writeStrongInterface(callback);
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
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
                    data.writeInterfaceToken("com.oplus.ota.enterprise.download.IEnterpriseDownloadStub");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void unregisterObserver(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.oplus.ota.enterprise.download.IEnterpriseDownloadStub");
                    data.writeString(deviceId);
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.oplus.ota.enterprise.download.IEnterpriseDownloadStub");
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void startDownload(EnterpriseDownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.oplus.ota.enterprise.download.IEnterpriseDownloadStub");
                    // Writes the presence marker that code 2 reads before calling
                    // createFromParcel.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flags 0 makes this a two-way call, so it blocks until the service has
                    // written its reply.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
