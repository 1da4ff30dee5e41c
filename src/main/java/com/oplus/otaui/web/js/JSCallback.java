/*
 * Reports the result of a native command back to the page. A JSCallback keeps the page's callback
 * id and only a weak reference to the WebView wrapper. complete builds a status and data JSON,
 * wraps it in a call to RainbowBridge.onComplete, and hands the JavaScript URL to TaskExecutor as
 * a WebViewLoadTask.
 */
package com.oplus.otaui.web.js;

import android.text.TextUtils;

import com.oplus.otaui.web.WebViewWrapper;

import java.lang.ref.WeakReference;

import executor.TaskExecutor;

import ota.util.Logger;
import org.json.JSONObject;

public final class JSCallback {
    private String callbackId;
    /**
     * Weak, so a waiting callback does not keep the wrapper alive; once it has been collected,
     * complete only logs an error and drops the result.
     */
    private WeakReference<WebViewWrapper> webViewRef;

    public JSCallback(WebViewWrapper wrapper, String callbackId) {
        webViewRef = new WeakReference<WebViewWrapper>(wrapper);
        this.callbackId = callbackId;
    }

    public static void complete(JSCallback callback, boolean success, JSONObject data) {
        WebViewWrapper webViewWrapper;
        JSONObject result;
        if (callback.webViewRef != null && callback.webViewRef.get() != null) {
            result = new JSONObject();
            try {
                JSONObject status = new JSONObject();
                // Code is 0 on success and 1 on failure. The msg key is "SUCCESS" on success and
                // never set on failure, because both text checks test a null literal.
                status.put("code", !success ? 1 : 0);
                if (!success && !TextUtils.isEmpty(null)) {
                    status.putOpt("msg", null);
                }
                if (success) {
                    status.putOpt("msg", TextUtils.isEmpty(null) ? "SUCCESS" : null);
                }
                result.putOpt("status", status);
                if (data != null) {
                    result.putOpt("data", data);
                }
            } catch (Exception e) {
                Logger.error("JSCallback", "apply() Exception: " + e);
            }

            String url = String.format("javascript:RainbowBridge.onComplete(%s, %s);", new Object[]{toJsArgument(callback.callbackId), String.valueOf(result).replace("%", "\\u0025")});
            Logger.logDetail("JSCallback", url, null);
            // The reference is read again here and may already be cleared; WebViewLoadTask skips a
            // null wrapper.
            webViewWrapper = callback.webViewRef.get();
            TaskExecutor.getInstance().execute(new WebViewLoadTask(webViewWrapper, url));
        } else {
            Logger.error("JSCallback", "The WebView related to the JsCallback has been recycled!!!");
        }

    }

    /**
     * A null id becomes the JS literal null, and an all-digit id is passed as a number, e.g. "42"
     * gives 42. Any other id is JSON-quoted, e.g. ab gives "ab", so "007" is sent as the number
     * 007.
     */
    private static String toJsArgument(String id) {
        if (id == null) {
            return "null";
        }
        if (id.matches("\\d+")) {
            return id;
        }
        return JSONObject.quote(id).replace("%", "\\u0025");
    }
}
