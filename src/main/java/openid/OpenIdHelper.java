package openid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the connection to the open-id service while it is bound; the service reference is set
 * when the service connects and cleared when it disconnects or is unbound.
 */
public final class OpenIdHelper {
    public IOpenIdService service;
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IOpenIdService.OpenIdStub.OpenIdProxy proxy = new IOpenIdService.OpenIdStub.OpenIdProxy();
            proxy.remote = binder;
            // The write and notifyAll run under the helper's monitor, the same one getDuid waits
            // on. A waiting caller therefore wakes as soon as the proxy is set.
            synchronized (OpenIdHelper.this) {
                service = proxy;
                OpenIdHelper.this.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (OpenIdHelper.this) {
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
        // Without support the service is never bound and nothing waits.
        if (!kotlin.reflect.p_2.openIdSupported) {
            return "";
        }
        String pkg = util.StringUtil.decode("Y29tLmhleXRhcC5vcGVuaWQ=");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, pkg + ".IdentifyService"));
        try {
            synchronized (this) {
                // The service is bound only when none is held. A connection still in place is
                // reused without waiting.
                if (service == null) {
                    if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                        return "";
                    }
                    // wait releases the monitor so the connection callback can enter. It may also
                    // end by timeout or spuriously, so the field is checked again below.
                    wait(3000L);
                }
                if (service == null) {
                    return "";
                }
            }
            // The field is read once, outside the monitor. A disconnect after this point does not
            // change the reference used for the call.
            IOpenIdService current = service;
            String duid = current.getDuid(context.getPackageName(), "");
            return duid == null ? "" : duid;
        } catch (Exception e) {
            // Any failure, including a remote error, gives "".
            return "";
        }
    }

    public static final class Holder {
        public static final OpenIdHelper INSTANCE = new OpenIdHelper();
    }
}
