package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks for the background jobs.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** True when there is an active network that is connected. */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives false. Connected means the network can carry data, not that a
        // server is reachable.
        return info != null && info.isConnected();
    }
}
