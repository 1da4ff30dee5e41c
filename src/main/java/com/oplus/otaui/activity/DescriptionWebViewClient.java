/*
 * Drives the DescriptionActivity WebView. Each page start posts a 15 second timeout, and each page
 * finish either cancels it or fires it at once. Message 1 on the handler marks the activity's page
 * flag and shows its network error view. Link clicks stay in the WebView only when they match the
 * description URL or its query string; any other link is handed to an external VIEW activity.
 */
package com.oplus.otaui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.download.StringBuildHelper;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
final class DescriptionWebViewClient extends WebViewClient {
    final DescriptionActivity activity;
    /**
     * Handler() binds to the looper of the thread that builds this client; only message 1 has an
     * effect, and the timeout and the immediate error path both use it.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            int i = message.what;
            if (i == 1) {
                DescriptionActivity.markPageReady(DescriptionWebViewClient.this.activity);
                DescriptionActivity.showNetworkError(DescriptionWebViewClient.this.activity);
            }
        }
    };

    DescriptionWebViewClient(DescriptionActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        StringBuildHelper.logDebugTwoStrings("onPageFinished link = ", str, "DescriptionActivity");
        // The flag is set by the legacy onReceivedError below and by message 1 itself; when it is
        // set the error view is shown at once, otherwise the pending 15 second timeout is dropped.
        if (DescriptionActivity.isPageReady(this.activity)) {
            this.handler.sendEmptyMessage(1);
        } else {
            this.handler.removeMessages(1);
        }
        super.onPageFinished(webView, str);
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        Logger.d("DescriptionActivity", "onPageStarted ");
        // If onPageFinished does not remove this within 15000 ms, message 1 fires and shows the
        // network error.
        this.handler.sendEmptyMessageDelayed(1, 15000);
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        LogMessageBuilder.logMessageWithInt("onReceivedError errorCode = ", i, "DescriptionActivity");
        // Setting the flag makes the next onPageFinished post message 1 immediately instead of
        // cancelling the timeout; 8 is View.GONE.
        DescriptionActivity.markPageReady(this.activity);
        webView.setVisibility(8);
    }

    @Override
    @SuppressLint({"UnsafeImplicitIntentLaunch"})
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // The raw URL is kept because matching below uses the decoded form while the external
        // intent is built from the undecoded one.
        String original = str;
        try {
            str = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // On a malformed escape or unsupported charset, the undecoded URL is used for
            // matching.
            e.printStackTrace();
        }
        StringBuildHelper.logDebugTwoStrings("shouldOverrideUrlLoading: url ", str, "DescriptionActivity");
        DescriptionActivity instance = this.activity;
        if (DescriptionActivity.getDescriptionUrl(instance).contains("?")) {
            DescriptionActivity instance2 = this.activity;
            String substring = DescriptionActivity.getDescriptionUrl(instance2).substring(DescriptionActivity.getDescriptionUrl(instance2).indexOf("?"));
            if (!substring.isEmpty() && str.contains(substring)) {
                Logger.d("DescriptionActivity", "redirected, do not jump to browser");
                return false;
            }
        }
        DescriptionActivity instance3 = this.activity;
        // Returning false lets the WebView load the URL itself.
        if (DescriptionActivity.getDescriptionUrl(instance3).equals(str)) {
            return false;
        }
        Uri parse = Uri.parse(original);
        DescriptionActivity instance4 = this.activity;
        try {
            instance4.startActivity(new Intent("android.intent.action.VIEW", parse));
        } catch (ActivityNotFoundException e) {
            Logger.d("DescriptionActivity", "no activity to view link");
        }
        // True stops the WebView from loading the link, even when no activity could open it.
        return true;
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // This per-request error callback only logs; it neither sets the page flag nor hides the
        // view, so the timeout path still decides what is shown.
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        Logger.d("DescriptionActivity", "errorCode: " + webResourceError.getErrorCode() + " description: " + String.valueOf(webResourceError.getDescription()));
        String str = "DescriptionActivity";
        StringBuilder sb = new StringBuilder();
        sb.append("errorString: ");
        sb.append(webResourceError.toString());
        Logger.d(str, sb.toString());
    }
}
