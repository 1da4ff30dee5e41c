// Stand-in for the vendor framework's network helper: opens the captive-portal sign-in page and
// turns a failed link into a readable message.
package com.oplus.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

public final class OplusNetworkUtil {
    private OplusNetworkUtil() {
    }

    /** Opens the sign-in page of the current network (the Wi-Fi settings when none is offered). */
    public static void onClickLoginBtn(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no settings app to show
        }
    }

    /**
     * State of the network for reaching the link: -1 reachable, 0 no network, 1 the network needs a
     * sign-in (captive portal), 2 the network has no internet access, 3 the link does not answer.
     */
    public static int getErrorString(Context context, String link) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm != null ? cm.getNetworkCapabilities(cm.getActiveNetwork()) : null;
        if (caps == null) {
            return 0;
        }
        if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
            return 1;
        }
        if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return 2;
        }
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(link).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            connection.disconnect();
            return code > 0 && code < 500 ? -1 : 3;
        } catch (java.io.IOException e) {
            return 3;
        }
    }
}
