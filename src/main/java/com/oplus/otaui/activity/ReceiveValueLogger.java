/*
 * Logs, at debug level, the string value that the page returns after a notifyH5DetectState
 * evaluateJavascript call.
 */
package com.oplus.otaui.activity;

import android.webkit.ValueCallback;

import ota.util.Logger;
final class ReceiveValueLogger implements ValueCallback {

    @Override
    public final void onReceiveValue(Object value) {
        String value2 = (String) value;
        Logger.debug("AppointmentActivity", "onReceiveValue ,call notifyH5DetectState! value = " + value2);
    }
}
