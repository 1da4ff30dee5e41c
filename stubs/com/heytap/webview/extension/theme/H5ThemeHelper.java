// Stand-in for the web-view extension SDK's H5ThemeHelper (not served by a registry): makes a web
// page follow the app's light or dark theme; b() does the same as initTheme().
package com.heytap.webview.extension.theme;

import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class H5ThemeHelper {

    private H5ThemeHelper() {
    }

    /**
     * Lets the page be darkened when the app is in night mode; with transparentBackground the
     * view's own background is cleared so the activity's shows through.
     */
    public static void initTheme(WebView webView, boolean transparentBackground) {
        if (webView == null) {
            return;
        }
        boolean night = (webView.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 33) {
            settings.setAlgorithmicDarkeningAllowed(night);
        }
        if (transparentBackground) {
            webView.setBackgroundColor(0);
        }
    }

    public static void b(WebView webView, boolean transparentBackground) {
        initTheme(webView, transparentBackground);
    }
}
