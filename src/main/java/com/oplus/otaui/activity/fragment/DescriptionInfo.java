package com.oplus.otaui.activity.fragment;

import android.webkit.ValueCallback;

import ota.util.Logger;

/**
 * Receives what the description page returns after the busy page pushed new OTA info into it.
 */
final class DescriptionInfo implements ValueCallback<String> {
    @Override
    public void onReceiveValue(String value) {
        // The value is only logged; nothing acts on what the page returns.
        Logger.d("FragmentBusy", "updateOtaInfo returned " + value);
    }
}
