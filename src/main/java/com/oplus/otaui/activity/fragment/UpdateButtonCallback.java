/*
 * Logs, under the FragmentBusy tag, the string the page returns after updateButtonState evaluates
 * its updateButton function.
 */
package com.oplus.otaui.activity.fragment;

import android.webkit.ValueCallback;

import app.download.StringBuildHelper;

final class UpdateButtonCallback implements ValueCallback {
    @Override
    public void onReceiveValue(Object value) {
        StringBuildHelper.logJoined("onReceiveValue ,call setScreen! value = ", (String) value, "FragmentBusy");
    }

    public UpdateButtonCallback() {
    }
}
