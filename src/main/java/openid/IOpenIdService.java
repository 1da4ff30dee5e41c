/*
 * Binder interface for asking a remote service for a DUID string: OpenIdProxy writes the request
 * into a Parcel, calls transaction 1 and reads back the reply. The interface token comes from
 * StringUtil.decode when the stub class loads.
 */
package openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import util.StringUtil;

public interface IOpenIdService extends IInterface {
  String getDuid(String pkg, String str) throws RemoteException;

  abstract class OpenIdStub extends Binder implements IOpenIdService {
    public static final String DESCRIPTOR = StringUtil.decode("Y29tLmhleXRhcC5vcGVuaWQuSU9wZW5JRA==");

    public static final class OpenIdProxy implements IOpenIdService {
      public IBinder remote;

      @Override
      public final IBinder asBinder() {
        return remote;
      }

      @Override
      public final String getDuid(String pkg, String str) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
          obtain.writeInterfaceToken(DESCRIPTOR);
          obtain.writeString(pkg);
          obtain.writeString(str);
          obtain.writeString("DUID");
          // pkg, str and the fixed tag "DUID" are written in that order; readException rethrows a
          // remote failure before the string is read, and finally recycles both parcels.
          remote.transact(1, obtain, obtain2, 0);
          obtain2.readException();
          return obtain2.readString();
        } finally {
          obtain2.recycle();
          obtain.recycle();
        }
      }
    }
  }
}
