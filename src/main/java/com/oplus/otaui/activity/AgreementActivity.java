/*
 * Shows an agreement page in a WebView under a toolbar whose back arrow closes the screen.
 * onCreate reads the page address from the launching intent and sets up the toolbar, app bar,
 * WebView settings and inset padding. It then either shows the error state at once or starts an
 * AgreementLoadTask with this activity. The WebView starts hidden, and showErrorState hides it and
 * the loading view while showing the error view. onDestroy wipes the WebView cache and local
 * storage.
 */
package com.oplus.otaui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.heytap.webview.extension.theme.H5ThemeHelper;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.R;

import ui.WindowStyleHelper;

import ota.util.Logger;

import web.AgreementLoadTask;
import web.AgreementWebViewClient;

public class AgreementActivity extends BaseActivity {
    public static final int NONE = 0;
    private static final String TAG = "AgreementActivity";
    public String agreementUrl;
    /**
     * Points back at this same activity and is the second argument handed to AgreementLoadTask.
     */
    public AgreementActivity activity;
    public COUIToolbar toolbar;
    public AppBarLayout appBarLayout;
    public View errorView;
    public View loadingView;
    public boolean loaded;
    public WebView webView;

    public final boolean useDefaultStatusBar() {
        return false;
    }

    public final void showErrorState() {
        this.loadingView.setVisibility(8);
        this.webView.setVisibility(8);
        this.errorView.setVisibility(0);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        Logger.debug(TAG, "onCreate()");
        super.onCreate(bundle);
        setContentView(2131492894);
        this.activity = this;
        // getStringExtra gives null when the extra is absent, and the isEmpty check below sends
        // that to the error state, just as it does an empty string.
        this.agreementUrl = getIntent().getStringExtra("agreementUrl");
        WindowStyleHelper.apply(this);
        COUIToolbar toolbar = (COUIToolbar) findViewById(2131297093);
        this.toolbar = toolbar;
        toolbar.setTitle(R.string.agreement_title);
        this.toolbar.setTitleTextColor(getResources().getColor(2131101031));
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(2131231313);
        this.toolbar.setNavigationOnClickListener(view -> finish());
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(2131296429);
        this.appBarLayout = appBarLayout;
        appBarLayout.setBackground(null);
        // The status bar view goes in at index 0 of the app bar, ahead of the views the layout
        // already placed there, and keeps the layout params it was created with.
        View appBarView = OtaCommonUtil.createStatusBarImageView(this);
        this.appBarLayout.addView(appBarView, 0, appBarView.getLayoutParams());
        View hideableView = findViewById(2131296510);
        // A boolean resource decides whether this view is hidden, so the choice can differ by
        // resource configuration.
        if (getResources().getBoolean(2131034121)) {
            hideableView.setVisibility(8);
        }
        // The layout's submit button belongs to the questionnaire feedback screen, which shares it.
        findViewById(2131296383).setVisibility(8);
        WebView webView = (WebView) findViewById(2131297160);
        this.webView = webView;
        webView.setVisibility(8);
        this.webView.setVerticalScrollBarEnabled(false);
        WebSettings settings = this.webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Content provider access is off while JavaScript and DOM storage are on. That storage is
        // cleared again in onDestroy.
        settings.setAllowContentAccess(false);
        this.webView.setWebViewClient(new AgreementWebViewClient(this));
        H5ThemeHelper.initTheme(this.webView, false);
        this.loadingView = findViewById(2131296867);
        this.errorView = findViewById(2131296791);
        WebView webView2 = this.webView;
        // On each insets pass, the WebView's bottom padding is set to the navigation bar height.
        // For example, a 48 px bar gives 48 px of padding. The insets are returned unchanged for
        // other views.
        ViewCompat.setOnApplyWindowInsetsListener(webView2, (view, insets) -> {
            view.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            return insets;
        });
        // TextUtils.isEmpty covers both null and an empty string, and either one skips loading
        // entirely.
        if (TextUtils.isEmpty(this.agreementUrl)) {
            showErrorState();
        } else {
            new AgreementLoadTask(this, this.activity, 0).execute(new Integer[0]);
        }
        // Registers a back-press callback with the activity's dispatcher; it is removed with the
        // activity. Back steps through the page history before closing the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Uses the local webView captured in onCreate rather than the field; both refer to
                // the same view here.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy()");
        // The null test covers an activity destroyed with no WebView set. clearCache(true) also
        // drops disk-cached files, and the script then empties the page's localStorage.
        WebView webView = this.webView;
        if (webView != null) {
            webView.clearCache(true);
            this.webView.loadUrl("javascript:localStorage.clear();");
        }
    }

    @Override
    public final void onPause() {
        Logger.debug(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume()");
    }

    @Override
    public final void onStop() {
        Logger.debug(TAG, "onStop()");
        super.onStop();
    }
}
