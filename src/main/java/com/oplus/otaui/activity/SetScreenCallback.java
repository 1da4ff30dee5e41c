/*
 * Receives the result of a JavaScript call and only logs it under the AppointmentActivity tag; the
 * value is not used otherwise.
 */
package com.oplus.otaui.activity;

import android.webkit.ValueCallback;

import ota.util.Logger;
final class SetScreenCallback implements ValueCallback<String> {

    @Override
    public final void onReceiveValue(String value) {
        Logger.d("AppointmentActivity", "onReceiveValue ,call setScreen! value = " + value);
    }

    public SetScreenCallback() {
    }
}
