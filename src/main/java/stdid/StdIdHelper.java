package stdid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the connection to the standard-id service while it is bound; the binder is set when the
 * service connects and cleared when it disconnects or is unbound.
 */
public final class StdIdHelper {
    public IBinder service;
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is set and notifyAll called under the helper's monitor, the one getDuid
            // waits on. A waiting caller wakes once the binder arrives.
            synchronized (StdIdHelper.this) {
                service = binder;
                StdIdHelper.this.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (StdIdHelper.this) {
                service = null;
            }
        }
    };

    /**
     * Binds the id service, waits up to 3 s for it, and asks it for the device's DUID. "" when the
     * service is not installed, does not connect in time, or fails. Not for the main thread,
     * where the connection is delivered.
     */
    public String getDuid(Context context) {
        if (!kotlin.reflect.p_2.stdIdSupported) {
            return "";
        }
        String pkg = "com.oplus.stdid";
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, pkg + ".IdentifyService"));
        try {
            synchronized (this) {
                // The service is bound only when no binder is held. A live binder is reused
                // without waiting.
                if (service == null) {
                    if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                        return "";
                    }
                    // wait releases the monitor so the connection can be delivered. It can end by
                    // timeout or spuriously, hence the second null check.
                    wait(3000L);
                }
                if (service == null) {
                    return "";
                }
            }
            // A fresh proxy wraps the held binder on every call. This service is spoken to through
            // the open-id interface.
            openid.IOpenIdService.OpenIdStub.OpenIdProxy current = new openid.IOpenIdService.OpenIdStub.OpenIdProxy();
            current.remote = service;
            String duid = current.getDuid(context.getPackageName(), "");
            return duid == null ? "" : duid;
        } catch (Exception e) {
            // Any failure, including a remote error, gives "".
            return "";
        }
    }

    public static final class Instance {
        public static final StdIdHelper INSTANCE = new StdIdHelper();
    }
}
