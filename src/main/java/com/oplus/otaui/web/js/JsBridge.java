package com.oplus.otaui.web.js;

import android.net.Uri;
import android.text.TextUtils;

import com.oplus.otaui.web.WebViewWrapper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

import ota.util.Logger;

/**
 * The page-to-native half of the JS bridge. The page sends a prompt whose text names a command
 * class registered in JSCommandRegistry, a callback id and a method, with its JSON parameters:
 * "rainbow://ClassName:callbackId/methodName?{json}". The method runs as a public static method
 * (WebViewWrapper or WebView, JSONObject, JSCallback) of that class; it answers later through
 * JSCallback (RainbowBridge.onComplete). The prompt itself is answered with "".
 */
public final class JsBridge {

    private static final String TAG = "JsBridge";
    private static final String SCHEME = "rainbow";

    public String handleMessage(WebViewWrapper wrapper, String message) {
        // Anything else that arrives as a prompt is answered with "" and ignored.
        if (wrapper == null || TextUtils.isEmpty(message) || !message.startsWith(SCHEME + "://")) {
            Logger.w(TAG, "not a bridge message");
            return "";
        }
        Uri uri = Uri.parse(message);
        String className = uri.getHost();
        // If the text has no numeric port, getPort returns -1 and the callback id becomes "-1".
        String callbackId = String.valueOf(uri.getPort());
        String path = uri.getPath();
        // "/methodName" loses its slashes; a path made only of slashes leaves the method name
        // empty.
        String methodName = path == null ? "" : path.replace("/", "");
        String query = uri.getEncodedQuery();
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(query)) {
                // If the JSON is bad, params stays an empty object and the call still goes ahead.
                params = new JSONObject(Uri.decode(query));
            }
        } catch (Exception e) {
            Logger.e(TAG, "bad params: " + e);
        }
        Class<?> commandClass = JSCommandRegistry.getInstance().getCommands().get(className);
        if (commandClass == null || TextUtils.isEmpty(methodName)) {
            Logger.w(TAG, "unknown command " + className + "." + methodName);
            return "";
        }
        JSCallback callback = new JSCallback(wrapper, callbackId);
        try {
            // getMethods also lists inherited public methods; the first one whose name and
            // signature match is the one invoked.
            for (Method method : commandClass.getMethods()) {
                if (!method.getName().equals(methodName) || !Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                if (types.length != 3 || types[1] != JSONObject.class || types[2] != JSCallback.class) {
                    continue;
                }
                if (types[0] == WebViewWrapper.class) {
                    // If the method throws, the exception is caught below and only logged; the
                    // page gets no answer from this code.
                    method.invoke(null, wrapper, params, callback);
                    return "";
                }
                if (types[0] == android.webkit.WebView.class) {
                    method.invoke(null, wrapper.getWebView(), params, callback);
                    return "";
                }
            }
            Logger.w(TAG, "no method " + methodName + " in " + className);
        } catch (Exception e) {
            Logger.e(TAG, "invoke " + methodName + " failed: " + e);
        }
        return "";
    }
}
