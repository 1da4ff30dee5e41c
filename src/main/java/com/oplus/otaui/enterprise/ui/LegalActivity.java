/*
 * Shows the privacy policy page, whose URL is read from the enterprise database, in a WebView with
 * content access, file access and JavaScript turned off. Both the toolbar back arrow and the home
 * menu item close the screen, and each resume reports a page view.
 */
package com.oplus.otaui.enterprise.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.R;

import app.enterprise.db.EnterpriseDbUtil;
import enterprise.report.EnterpriseReportUtil;
import ota.dialog2.StatusBarHelper;
import theme.ColorResolver;

public class LegalActivity extends EnterpriseBaseActivity {

    private LegalActivity activity;
    private AppBarLayout appBarLayout;
    private COUIToolbar toolbar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        activity = this;

        // The status bar image view is inserted at index 0 so it sits behind the toolbar's other
        // children.
        StatusBarHelper.setupStatusBar(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new LegalCloseListener(this));
        toolbar.setTitle("");
        toolbar.setBackgroundColor(ColorResolver.resolveColor(R.color.couiTransparentColor, activity));
        appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setBackground(null);
        View bg = OtaCommonUtil.createStatusBarImageView(this);
        appBarLayout.addView(bg, 0, bg.getLayoutParams());

        View dividerView = findViewById(R.id.dividerView);
        if (getResources().getBoolean(R.bool.coui_dependent_tapBar_device)) {
            dividerView.setVisibility(View.GONE);
        }

        webView = (WebView) findViewById(R.id.legal_detail);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // An empty URL hides the WebView instead of loading anything, and a failing load is only
        // printed.
        String url = EnterpriseDbUtil.getPrivicyPolicy(activity);
        if (!url.isEmpty()) {
            try {
                webView.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // INVISIBLE rather than GONE keeps the view's space in the layout.
            webView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed with the activity to release its resources, so it must not be
        // used after this call.
        webView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The second argument is false here, while the entry screen passes true to the same report
        // call.
        EnterpriseReportUtil.reportActivityResume(activity, false, "page_enterprise_legal");
    }
}
