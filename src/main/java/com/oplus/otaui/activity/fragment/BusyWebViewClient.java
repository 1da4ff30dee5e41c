/*
 * WebView client for FragmentBusy's page that falls back to the no-Wi-Fi screen when loading fails
 * or stalls, and sends outside links to an external viewer. onPageStarted arms a delayed message 1
 * on the fragment's handler, and onPageFinished removes it. Either error callback switches the
 * entry activity to the no-Wi-Fi fragment directly. Link handling compares each decoded URL
 * against the fragment's version description URL, so that page and its query-string redirects stay
 * inside the WebView.
 */
package com.oplus.otaui.activity.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ota.util.LogMessageBuilder;
import ota.util.Logger;
import app.download.StringBuildHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class BusyWebViewClient extends WebViewClient {
    final FragmentBusy busy;

    BusyWebViewClient(FragmentBusy busy2) {
        busy = busy2;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        StringBuildHelper.logDebugTwoStrings("onPageFinished link =", str, "FragmentBusy");
        if (FragmentBusy.isPageLoaded(busy)) {
            busy.handler.sendEmptyMessage(1);
        } else {
            busy.handler.removeMessages(1);
        }
        busy.handler.removeMessages(1);
        super.onPageFinished(webView, str);
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        Logger.d("FragmentBusy", "onPageStarted ");
        // Arms a 15000 ms timeout. If onPageFinished does not remove message 1 first, BusyHandler
        // shows the no-Wi-Fi fragment.
        busy.handler.sendEmptyMessageDelayed(1, 15000L);
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        LogMessageBuilder.logWithInt("onReceivedError errorCode = ", i, "FragmentBusy");
        // In this integer-code overload every error code counts. The web view is hidden (8 is
        // View.GONE) and the fallback screen is shown.
        FragmentBusy.markPageLoaded(busy);
        if (webView != null) {
            webView.setVisibility(8);
        }
        if (FragmentBusy.getEntryActivity(busy) != null) {
            FragmentBusy.getEntryActivity(busy).showNoWifiFragment();
        }
    }

    @Override
    @SuppressLint({"UnsafeImplicitIntentLaunch"})
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        String original = str;
        // Decoding is best-effort: on a malformed escape, str keeps the raw URL and matching
        // continues. original stays undecoded for the VIEW intent below.
        try {
            str = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        StringBuildHelper.logDebugTwoStrings("shouldOverrideUrlLoading: url ", str, "FragmentBusy");
        // A query-string match is treated as a redirect of the description page. For a description
        // 'x?id=5' the substring is '?id=5', and any URL containing it loads in the WebView.
        if (FragmentBusy.getVersionDescription(busy).contains("?")) {
            String substring = FragmentBusy.getVersionDescription(busy).substring(FragmentBusy.getVersionDescription(busy).indexOf("?"));
            if (!substring.isEmpty() && str.contains(substring)) {
                Logger.d("FragmentBusy", "redirected, do not jump to browser");
                return false;
            }
        }
        // Returning false lets the WebView load the URL itself. That happens for the description
        // URL and whenever no entry activity is attached.
        if (FragmentBusy.getVersionDescription(busy).equals(str) || FragmentBusy.getEntryActivity(busy) == null) {
            return false;
        }
        FragmentBusy fragmentBusy = busy;
        try {
            fragmentBusy.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(original)));
        } catch (ActivityNotFoundException e) {
            Logger.d("FragmentBusy", "no activity to view link");
        }
        // Returns true even when no viewer exists, so the WebView never loads a link that reaches
        // this point.
        return true;
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        Logger.d("FragmentBusy", "errorCode: " + webResourceError.getErrorCode() + " description: " + webResourceError.getDescription());
        Logger.d("FragmentBusy", "errorString: " + webResourceError);
        // Only main-frame failures switch screens, so a failing sub-resource such as an image
        // leaves the page showing.
        if (webResourceRequest.isForMainFrame() && FragmentBusy.getEntryActivity(busy) != null) {
            FragmentBusy.getEntryActivity(busy).showNoWifiFragment();
        }
    }
}
