/*
 * On a connectivity-change broadcast this receiver notifies NetworkChecker, logs whether the
 * network is connected and starts a tracking upload if a TrackManager has been assigned. The
 * upload runs whether the network is connected or not.
 */
package com.oplus.nearx.track.internal.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oplus.nearx.track.TrackManager;

public final class NetworkUtil$NetworkStateReceiver extends BroadcastReceiver {
    /**
     * Only checked for null; the upload itself is the static TrackManager.uploadData().
     */
    public TrackManager tracker;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        // A null intent gives a null action, which fails the equals check, so the receiver does
        // nothing.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent != null ? intent.getAction() : null)) {
            NetworkChecker.onNetworkChanged();
            boolean connected = NetworkChecker.isNetworkConnected(context);
            TrackLog.logger.log("TrackUpload", "The network status changes, upload data. NetworkConnectedStatus = " + connected, null);
            if (this.tracker != null) {
                TrackManager.uploadData();
            }
        }
    }
}
