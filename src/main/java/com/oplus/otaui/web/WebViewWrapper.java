/*
 * Wraps one WebView for pages that talk to native code. JavaScript prompt() calls are answered by
 * JsBridge. WebViewClient callbacks move a shared loadStatus between LOADING, LOAD_SUCCESS and
 * LOAD_ERROR, and report to an optional LoadListener. Each page start posts a 20-second timeout on
 * the handler, which page finish or recycle removes; when it fires, it is reported as a load
 * error. loadUrl reads loadStatus and currentUrl to skip repeating a load that is still running,
 * and recycle tears down the view and cancels the timeout.
 */
package com.oplus.otaui.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.oplus.ota.OTAApplication;
import com.oplus.otaui.web.js.JsBridge;
import com.oplus.otaui.web.js.NativeUICommandInterface;

import ota.util.LogMessageBuilder;
import ota.util.Logger;

public class WebViewWrapper {
    private WebView webView;
    /**
     * Holds only the first URL ever passed to loadUrl and is never reset. isFromH5 and
     * isPageLoaded use it as the sign that a load was requested.
     */
    private String url;
    /**
     * Created without a Looper argument, so it binds to the thread that builds the wrapper, and
     * the timeout runs on that thread.
     */
    private Handler handler = new Handler();
    private JsBridge jsBridge = new JsBridge();
    /**
     * Starts as LOAD_SUCCESS, so before any page starts, loadUrl never treats a URL as already
     * loading.
     */
    private LoadStatus loadStatus = LoadStatus.LOAD_SUCCESS;
    /**
     * Set on each page start and compared in loadUrl to drop duplicate requests.
     */
    private String currentUrl;
    private NativeUICommandInterface jsHandler;

    /**
     * Sends the timeout through the same onReceivedError path as a real failure (code -1), so the
     * status becomes LOAD_ERROR and the listener hears onLoadError. A view that is gone or
     * detached is left alone.
     */
    private void onPageLoadTimeOut() {
        Logger.info("WebViewWrapper", "onPageLoadTimeOut()");
        if (webView != null && webView.isAttachedToWindow()) {
            webViewClient.onReceivedError(webView, -1, "load time out", null);
            webView.stopLoading();
        }
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onPageLoadTimeOut();
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            Logger.d("WebViewWrapper", "getDefaultVideoPoster: ");
            try {
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                return super.getDefaultVideoPoster();
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult
                result) {
            Logger.logDetail("WebViewWrapper", "onJsPrompt() message = " + message, null);
            String jBridgeResult = jsBridge.handleMessage(WebViewWrapper.this, message);
            result.confirm(jBridgeResult);
            return true;
        }
    };

    private LoadListener loadListener;

    /**
     * For one failed load, onLoadError can be called twice: once from onReceivedError, then again
     * from onPageFinished while the status is still LOAD_ERROR.
     */
    public interface LoadListener {
        void onLoadStart();

        void onLoadSuccess();

        void onLoadError();

        void onSslError();
    }

    public enum LoadStatus {
        LOADING,
        LOAD_SUCCESS,
        LOAD_ERROR,
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("WebViewWrapper", "shouldOverrideUrlLoading():" + url);
            Logger.d("WebViewWrapper", "handleOverrideUrlLoading() url = " + url);
            boolean res = false;
            if (!TextUtils.isEmpty(url)) {
                try {
                    // only http(s) links are loaded; any other non-empty url is swallowed
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                    }
                    res = true;
                } catch (Exception e) {
                }
            }
            if (res) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.d("WebViewWrapper", "onPageStarted url=" + url);
            // JavaScript timers are resumed for all WebViews in the process, in case something had
            // paused them.
            view.resumeTimers();
            // A new timeout is posted on every page start. Because removeCallbacks drops every
            // pending post of the runnable, one cancel clears all of them.
            scheduleTimeout();
            if (loadListener != null) {
                loadListener.onLoadStart();
            }
            loadStatus = LoadStatus.LOADING;
            currentUrl = url;
        }

        private void scheduleTimeout() {
            if (handler != null) {
                // The delay is 20000 ms, so onPageLoadTimeOut fires 20 seconds after the page
                // started unless it is cancelled first.
                handler.postDelayed(timeoutRunnable, 20000);
            }
        }

        private void cancelTimeout() {
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.d("WebViewWrapper", LogMessageBuilder.start("onPageFinished LoadError=").append(isLoadError())
                    .append(", webUrl=").append(url).toString());
            if (loadListener != null) {
                if (isLoadError()) {
                    loadListener.onLoadError();
                } else {
                    loadListener.onLoadSuccess();
                }
            }
            cancelTimeout();
            // The error flag is kept after an error. Leaving LOADING lets a later loadUrl of
            // the same URL proceed.
            if (!isLoadError()) {
                loadStatus = LoadStatus.LOAD_SUCCESS;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.d("WebViewWrapper", "onReceivedError:" + errorCode + ", " + description);
            // This is also reached from the timeout, with a null failingUrl. The LOAD_ERROR set
            // here stays until a later page finishes cleanly.
            loadStatus = LoadStatus.LOAD_ERROR;
            if (loadListener != null) {
                loadListener.onLoadError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (loadListener != null) {
                loadListener.onSslError();
            }
            // Calling cancel instead of proceed makes WebView abort the request after the listener
            // has been told.
            handler.cancel();
        }

        private boolean isLoadError() {
            return loadStatus == LoadStatus.LOAD_ERROR;
        }
    };

    /**
     * Leaves webView null. canGoBack, setBackground and configureWebView dereference it, so they
     * need attachWebView to run first.
     */
    public WebViewWrapper() {
    }

    public WebViewWrapper(NativeUICommandInterface jsHandler) {
        Logger.d("WebViewWrapper", "create()");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The view is built on the application context, which getHostContext then returns.
        webView = new WebView(OTAApplication.getAppContext());
        webView.setLayoutParams(params);
        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(100);
        settings.setDomStorageEnabled(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(false);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        this.jsHandler = jsHandler;
    }

    /**
     * Only the chrome client, which carries the JS bridge, is installed here. Load-status
     * tracking, listener calls and the timeout all depend on webViewClient, which this method does
     * not set.
     */
    public void attachWebView(WebView view, NativeUICommandInterface handler) {
        webView = view;
        webView.setWebChromeClient(chromeClient);
        this.jsHandler = handler;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Returns false until loadUrl has stored a URL. After that it checks the view's current URL,
     * so a page at "...?from=h5&id=1" gives true, while a null view or null URL gives false.
     */
    public boolean isFromH5() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String urlData = webView != null ? webView.getUrl() : "";
        if (urlData == null) {
            urlData = "";
        }
        return urlData.contains("from=h5");
    }

    public NativeUICommandInterface getCommandInterface() {
        return jsHandler;
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String string) {
        if (TextUtils.isEmpty(string)) {
            return;
        }
        Logger.logDetail("WebViewWrapper", "loadUrl() string = " + string, null);

        if (url == null) {
            url = string;
        }

        // Example: while page A is LOADING, a second loadUrl of A returns here, but a load of page
        // B goes ahead. After an error the status is no longer LOADING, so A can be reloaded.
        boolean isLoading = loadStatus == LoadStatus.LOADING;
        if (isLoading && TextUtils.equals(currentUrl, string)) {
            Logger.d("WebViewWrapper", "loadUrl() isLoading true, return.");
            return;
        }
        if (webView != null) {
            webView.loadUrl(string);
        }
    }

    /** The context the page's commands run in: the web view's. */
    public android.content.Context getHostContext() {
        return webView != null ? webView.getContext() : OTAApplication.getAppContext();
    }

    /** True once a URL has been loaded through loadUrl and its page finished without error. */
    public boolean isPageLoaded() {
        return !TextUtils.isEmpty(url) && loadStatus == LoadStatus.LOAD_SUCCESS;
    }

    /** Runs a "javascript:" URL in the page, bypassing the page-load tracking of loadUrl. */
    public void loadJavascript(String script) {
        if (webView != null && !TextUtils.isEmpty(script)) {
            webView.loadUrl(script);
        }
    }

    /**
     * Both clients are cleared first, so stopLoading and destroy make no callbacks into this
     * wrapper. The pending timeout is also cancelled. Once webView is null, a second call returns
     * at the check above.
     */
    public void recycle() {
        if (webView == null) {
            return;
        }
        Logger.d("WebViewWrapper", "recycle()");
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.stopLoading();
        webView.clearFormData();
        webView.clearMatches();
        webView.clearSslPreferences();
        webView.clearDisappearingChildren();
        webView.clearAnimation();
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        webView.clearHistory();
        // The view is detached from its parent before destroy() is called.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
        webView.freeMemory();
        jsHandler = null;
        webView = null;
    }

    public void setBackground(int color) {
        webView.setBackgroundColor(color);
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void configureWebView() {
        // Needs a non-null webView. Media playback will wait for a user gesture, and force dark is
        // turned off, so the page keeps its own colors in dark mode.
        WebSettings webSettings = webView.getSettings();
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webView.setForceDarkAllowed(false);
    }
}
