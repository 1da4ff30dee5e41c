/*
 * Classifies the active network by transport into the integer codes declared here, and computes a
 * file's MD5 through FileManager.
 */
package com.oplus.ota.downloader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import app.ota.core.FileManager;

import java.io.File;

/**
 * Download helpers: the active network's kind and a file's MD5.
 */
public final class DownloadUtil {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_ETHERNET = 3;
    public static final int NETWORK_BLUETOOTH = 6;
    public static final int NETWORK_OTHER = 7;

    private DownloadUtil() {
    }

    /** 0 none, 1 Wi-Fi, 2 mobile, 3 ethernet, 6 Bluetooth, 7 other. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service the device is treated as offline.
        if (cm == null) {
            return NETWORK_NONE;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // With no active network, or no capabilities known for it, the result is NETWORK_NONE.
        if (caps == null) {
            return NETWORK_NONE;
        }
        // Transports are tested in this order, so a network that reports both Wi-Fi and cellular
        // gives NETWORK_WIFI, and one with none of the four tested transports gives NETWORK_OTHER.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NETWORK_WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NETWORK_MOBILE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NETWORK_ETHERNET;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return NETWORK_BLUETOOTH;
        }
        return NETWORK_OTHER;
    }

    public static String calculateMd5(File file) {
        return FileManager.calculateMd5(file);
    }
}
