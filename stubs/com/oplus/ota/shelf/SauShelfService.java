// Stand-in for the shelf service of the system app updater (package com.oplus.sau), another app
// on the device that app.sota.SotaUpdateManager binds. It speaks the binder side of
// com.oplus.ota.shelf.IShelfCtrl: transaction 1 carries a Request and an ICallObserver, and the
// answer goes back as a Response through the observer's transaction 1 (one-way, after the call
// has returned, as from another process). It answers "filterAppList" only: each asked app
// (ShelfInfo packageName + versionCode of the shelf version) is checked against the installed
// packages: not installed 0 (dropped by the caller), installed below the asked version 1 (to
// update), installed at or above it 64 (no update needed).
package com.oplus.ota.shelf;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public class SauShelfService extends Service {
    private static final String CTRL = "com.oplus.ota.shelf.IShelfCtrl";
    private static final String OBSERVER = "com.oplus.ota.shelf.ICallObserver";

    private final Handler main = new Handler(Looper.getMainLooper());

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(CTRL);
            Request request = data.readInt() != 0 ? Request.CREATOR.createFromParcel(data) : null;
            IBinder observer = data.readStrongBinder();
            if (request != null && observer != null && "filterAppList".equals(request.methodName)) {
                main.post(() -> answer(observer, filter(request.bundle)));
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private Bundle filter(Bundle asked) {
        asked.setClassLoader(ShelfInfo.class.getClassLoader());
        ArrayList<ShelfInfo> apps = asked.getParcelableArrayList("appList");
        PackageManager pm = getPackageManager();
        for (ShelfInfo app : apps == null ? new ArrayList<ShelfInfo>() : apps) {
            try {
                PackageInfo installed = pm.getPackageInfo(app.packageName, 0);
                app.filterResult = installed.versionCode < app.versionCode ? 1 : 64;
            } catch (PackageManager.NameNotFoundException e) {
                app.filterResult = 0;
            }
        }
        Bundle result = new Bundle();
        result.putParcelableArrayList("appList", apps);
        return result;
    }

    private static void answer(IBinder observer, Bundle bundle) {
        Response response = new Response();
        response.methodName = "filterAppList";
        response.resultCode = 1;
        response.bundle = bundle;
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(OBSERVER);
            data.writeInt(1);
            response.writeToParcel(data, 0);
            observer.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // the caller is gone: nobody to answer
        } finally {
            data.recycle();
        }
    }
}
