/*
 * Drives the agreement activity's views from WebView callbacks: a finished page hides the loading
 * view, shows the page and marks it loaded, while a failed main-frame request shows the error
 * state.
 */
package web;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oplus.otaui.activity.AgreementActivity;

/**
 * Shows the agreement page once it has loaded and the error view when the main page fails.
 */
public final class AgreementWebViewClient extends WebViewClient {

    private final AgreementActivity activity;

    public AgreementWebViewClient(AgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // onPageFinished also fires after a failed load, so once the error view is visible (0) the
        // page is neither shown nor marked loaded.
        if (activity.errorView.getVisibility() == 0) {
            return;
        }
        activity.loaded = true;
        // 8 is View.GONE and 0 is View.VISIBLE.
        activity.loadingView.setVisibility(8);
        activity.webView.setVisibility(0);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failures of subresources such as images are ignored; a null request counts as a
        // main-page failure.
        if (request == null || request.isForMainFrame()) {
            activity.showErrorState();
        }
    }
}
