/*
 * Handler behind FragmentBusy's load timeout: message 1 marks the page as handled and switches the
 * entry activity to the no-Wi-Fi fragment, and other message codes are ignored.
 */
package com.oplus.otaui.activity.fragment;

import android.os.Handler;
import android.os.Message;

final class BusyHandler extends Handler {
    final FragmentBusy busy;

    BusyHandler(FragmentBusy busy2) {
        busy = busy2;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            FragmentBusy.markPageLoaded(busy);
            FragmentBusy.getEntryActivity(busy).showNoWifiFragment();
        }
    }
}
