/*
 * Defines a Binder interface for driving enterprise OTA work: querying for an update, starting,
 * pausing and cancelling a download, installing, retrying, rebooting to install, and registering
 * an observer. Stub turns incoming transactions into calls on its own implementation. asInterface
 * hands callers either the local object or a proxy that writes each call into a Parcel, transacts
 * synchronously and rethrows any remote exception. The proxy and onTransact must agree on codes
 * and on argument order. Only registerUpdateObserver returns data beyond the exception header.
 */
package com.oplus.ota.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface. The transaction codes in onTransact and in the proxy must match, and they do
 * not follow declaration order (3 is rebootToInstall, 7 is retryInstall).
 */
public interface IOTAAction extends IInterface {
  void startQueryUpdate(String version) throws RemoteException;

  void startDownload(int mode) throws RemoteException;

  boolean registerUpdateObserver(IObserver observer) throws RemoteException;

  void startInstall(boolean enabled) throws RemoteException;

  void retryInstall() throws RemoteException;

  void unRegisterUpdateObserver() throws RemoteException;

  void pauseDownload() throws RemoteException;

  void rebootToInstall() throws RemoteException;

  void cancelDownload() throws RemoteException;

  abstract class Stub extends Binder implements IOTAAction {
    /**
     * A null binder gives null; a binder in the same process whose local interface matches the
     * descriptor is returned as is, so its calls skip marshalling.
     */
    public static IOTAAction asInterface(IBinder iBinder) {
      if (iBinder == null) {
        return null;
      }
      IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.ota.enterprise.IOTAAction");
      if (queryLocalInterface == null || !(queryLocalInterface instanceof IOTAAction)) {
        // Otherwise the binder is wrapped in a proxy that marshals every call through a Parcel.
        return new IOTAActionProxy(iBinder);
      }
      return (IOTAAction) queryLocalInterface;
    }

    @Override
    public final IBinder asBinder() {
      return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // The interface token is checked only for the user call range FIRST_CALL_TRANSACTION to
      // LAST_CALL_TRANSACTION (1 to 16777215), so system codes such as the descriptor query below
      // skip it.
      if (code >= 1 && code <= 16777215) {
        data.enforceInterface("com.oplus.ota.enterprise.IOTAAction");
      }
      switch (code) {
        case 1:
          startQueryUpdate(data.readString());
          reply.writeNoException();
          return true;
        case 2:
          startDownload(data.readInt());
          reply.writeNoException();
          return true;
        case 3:
          rebootToInstall();
          reply.writeNoException();
          return true;
        case 4:
          pauseDownload();
          reply.writeNoException();
          return true;
        case 5:
          // Booleans travel as ints: the proxy writes 1 or 0, and any non-zero value reads as
          // true.
          startInstall(data.readInt() != 0);
          reply.writeNoException();
          return true;
        case 6:
          cancelDownload();
          reply.writeNoException();
          return true;
        case 7:
          retryInstall();
          reply.writeNoException();
          return true;
        case 8:
          unRegisterUpdateObserver();
          reply.writeNoException();
          return true;
        case 9:
          {
            // A null binder is passed on as a null observer; otherwise a same-process IObserver is
            // used directly and any other binder goes through IObserver.Stub.asInterface.
            IBinder binder = data.readStrongBinder();
            IObserver observer;
            if (binder == null) {
              observer = null;
            } else {
              IInterface localObserver = binder.queryLocalInterface("com.oplus.ota.enterprise.IObserver");
              observer =
                  localObserver instanceof IObserver
                      ? (IObserver) localObserver
                      : IObserver.Stub.asInterface(binder);
            }
            boolean registered = registerUpdateObserver(observer);
            reply.writeNoException();
            // The reply reports 1 or 0 for what the registration returned
            reply.writeInt(registered ? 1 : 0);
            return true;
          }
        // 1598968902 is IBinder.INTERFACE_TRANSACTION; the reply is just the descriptor string,
        // with no exception header.
        case 1598968902:
          reply.writeString("com.oplus.ota.enterprise.IOTAAction");
          return true;
        default:
          // Codes not listed here go to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
      }
    }

    private static final class IOTAActionProxy implements IOTAAction {
      /**
       * The binder of the remote Stub; every call transacts on it.
       */
      private IBinder remote;

      IOTAActionProxy(IBinder iBinder) {
        this.remote = iBinder;
      }

      @Override
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override
      public final void startQueryUpdate(String version) throws RemoteException {
        // Both parcels come from the shared pool and are recycled in finally, so they are returned
        // even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The token must come first because onTransact enforces it before reading any argument.
          data.writeInterfaceToken("com.oplus.ota.enterprise.IOTAAction");
          data.writeString(version);
          // Flag 0 makes this a two-way call that blocks until the remote side replies.
          this.remote.transact(1, data, reply, 0);
          // Rethrows an exception that the remote implementation wrote into the reply; on success
          // it consumes the no-exception header.
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void startDownload(int mode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.oplus.ota.enterprise.IOTAAction");
          // The int is passed through unchanged, and the Stub reads it with readInt at the same
          // position.
          data.writeInt(mode);
          this.remote.transact(2, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void rebootToInstall() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.oplus.ota.enterprise.IOTAAction");
          // Code 3 maps to rebootToInstall in onTransact, so a code change must be made on both
          // sides.
          this.remote.transact(3, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void pauseDownload() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.oplus.ota.enterprise.IOTAAction");
          this.remote.transact(4, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void startInstall(boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.oplus.ota.enterprise.IOTAAction");
          data.writeInt(enabled ? 1 : 0);
          this.remote.transact(5, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void cancelDownload() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.oplus.ota.enterprise.IOTAAction");
          this.remote.transact(6, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void retryInstall() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.oplus.ota.enterprise.IOTAAction");
          this.remote.transact(7, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void unRegisterUpdateObserver() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.oplus.ota.enterprise.IOTAAction");
          this.remote.transact(8, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean registerUpdateObserver(IObserver observer) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        try {
          data.writeInterfaceToken("com.oplus.ota.enterprise.IOTAAction");
          // Writes the observer's binder, or null when observer is null, which the Stub reads back
          // with readStrongBinder.
          data.writeStrongInterface(observer);
          this.remote.transact(9, data, reply, 0);
          reply.readException();
          // Read after readException, matching the order in which the Stub writes them; a failed
          // transact throws instead of returning false.
          if (reply.readInt() != 0) {
            result = true;
          }
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
