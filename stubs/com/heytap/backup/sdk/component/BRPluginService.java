// Stand-in for the backup SDK's BRPluginService (com.heytap.backup.sdk.component.BRPluginService):
// the service a backup host binds to in order to reach the app's backup and restore plugins.
package com.heytap.backup.sdk.component;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BRPluginService extends Service {
    private final IBinder mBinder = new LocalBinder();

    /** Binder handed to a host that binds the service. */
    public class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
