/*
 * Receives a string from a WebView value callback for UpgradeInviteActivity and only logs it at
 * debug level; the value is not used further.
 */
package com.oplus.otaui.activity;

import android.webkit.ValueCallback;

import app.download.StringBuildHelper;

final class ScreenValueCallback implements ValueCallback<String> {
    public ScreenValueCallback() {
    }

    @Override
    public final void onReceiveValue(String str) {
        StringBuildHelper.logDebugTwoStrings("onReceiveValue ,call setScreen! value = ", str, "UpgradeInviteActivity");
    }
}
