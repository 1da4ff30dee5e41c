/*
 * Receives a string value from a WebView call and only logs it under the FragmentBusy tag.
 */
package com.oplus.otaui.activity.fragment;

import android.webkit.ValueCallback;

import app.download.StringBuildHelper;

final class ScreenValueCallback implements ValueCallback<String> {
    ScreenValueCallback() {
    }

    @Override
    public final void onReceiveValue(String str) {
        StringBuildHelper.logDebugTwoStrings("onReceiveValue ,call setScreen! value = ", str, "FragmentBusy");
    }
}
