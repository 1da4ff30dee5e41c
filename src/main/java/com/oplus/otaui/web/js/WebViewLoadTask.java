/*
 * Runnable that TaskExecutor runs to load a JavaScript URL into the wrapper. It does nothing when
 * the weak reference had already been cleared and the wrapper is null.
 */
package com.oplus.otaui.web.js;

import com.oplus.otaui.web.WebViewWrapper;

final class WebViewLoadTask implements Runnable{
    final WebViewWrapper wrapper;
    final String url;

    WebViewLoadTask(WebViewWrapper wrapper, String url) {
        this.wrapper = wrapper;
        this.url = url;
    }

    @Override
    public final void run() {
        final WebViewWrapper wrapper = this.wrapper;
        if (wrapper != null) {
            wrapper.loadJavascript(url);
        }
    }
}
