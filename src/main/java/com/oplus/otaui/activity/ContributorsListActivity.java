package com.oplus.otaui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.ota.R;
import com.oplus.otaui.web.WebViewWrapper;
import com.oplus.otaui.web.js.NativeUICommandInterface;

import app.ota.core.ServerConfig;

/**
 * The contributors page: the web page at ServerConfig.contributorsUrl under the app bar, with an
 * error message in place of the page when it cannot be loaded.
 */
public class ContributorsListActivity extends BaseActivity implements NativeUICommandInterface {

    private ContributorsListActivity hostActivity;
    private WebViewWrapper webView;
    private AppBarLayout appBarLayout;
    private RelativeLayout contentLayout;
    private TextView errorView;
    private String url;

    static WebViewWrapper getWebView(ContributorsListActivity activity) {
        return activity.webView;
    }

    static AppBarLayout getAppBarLayout(ContributorsListActivity activity) {
        return activity.appBarLayout;
    }

    static Activity getHostActivity(ContributorsListActivity activity) {
        return activity.hostActivity;
    }

    static RelativeLayout getContentLayout(ContributorsListActivity activity) {
        return activity.contentLayout;
    }

    static String getUrl(ContributorsListActivity activity) {
        return activity.url;
    }

    /** The page failed: the message replaces it. */
    static void showErrorMessage(ContributorsListActivity activity, String message) {
        if (activity.webView != null && activity.webView.getWebView() != null) {
            activity.webView.getWebView().setVisibility(View.GONE);
        }
        activity.errorView.setText(message);
        activity.errorView.setVisibility(View.VISIBLE);
    }

    /** Tells the loaded page the screen width in dp. */
    static void refreshScreenWidth(ContributorsListActivity activity) {
        if (activity.webView != null) {
            activity.webView.loadJavascript("javascript:setScreen({\"screenWidth\":"
                    + activity.getResources().getConfiguration().screenWidthDp + "})");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contributors);
        hostActivity = this;
        url = ServerConfig.contributorsUrl;
        COUIToolbar toolbar = (COUIToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ContributorsCloseListener(this));
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        contentLayout = (RelativeLayout) findViewById(R.id.web_container);
        errorView = (TextView) findViewById(R.id.no_network_text);
        webView = new WebViewWrapper(this);
        webView.setLoadListener(new ContributorsPageListener(this));
        contentLayout.post(new ContributorsLayoutRunnable(this));
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.recycle();
            webView = null;
        }
        super.onDestroy();
    }
}
