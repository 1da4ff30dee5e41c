/*
 * Runnable that, when run, puts the WebView of an AppointmentActivity into that activity's web
 * container and starts loading the activity's URL. It reaches every view and value through
 * AppointmentActivity's static accessors. It stops at once when the wrapper holds no WebView, and
 * it attaches the WebView only when the URL is non-empty.
 */
package com.oplus.otaui.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.heytap.webview.extension.theme.H5ThemeHelper;
import com.oplus.common.OtaCommonUtil;
import ota.util.Logger;
final class AppointmentLayoutRunnable implements Runnable {
    final AppointmentActivity activity;

    AppointmentLayoutRunnable(AppointmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A wrapper without a WebView leaves the container untouched, so no view is added and no
        // load starts.
        if (AppointmentActivity.getWebView(activity).getWebView() == null) {
            return;
        }

        AppointmentActivity.getAppBarLayout(activity).getMeasuredHeight();

        AppointmentActivity.getWebContainer(activity)
                .setPadding(AppointmentActivity.getWebContainer(activity).getPaddingLeft(),
                        AppointmentActivity.getWebContainer(activity).getPaddingTop(),
                        AppointmentActivity.getWebContainer(activity).getPaddingRight(),
                        AppointmentActivity.getWebContainer(activity).getPaddingBottom());
        // TextUtils.isEmpty treats null and "" alike, so in both cases the container gets no
        // WebView child and nothing loads.
        if (!TextUtils.isEmpty(AppointmentActivity.getUrl(activity))) {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            // Both margins come from OtaCommonUtil in dp and are turned into pixels for this
            // activity. They keep the bottom space and the status bar area free around the
            // full-size WebView.
            layoutParams.bottomMargin =
                    OtaCommonUtil.dpToPx(OtaCommonUtil.getBottomSpace(AppointmentActivity.getActivity(activity)),
                            AppointmentActivity.getActivity(activity));

            layoutParams.topMargin = OtaCommonUtil.dpToPx(
                    OtaCommonUtil.getStatusBarHeightDp(AppointmentActivity.getActivity(activity)),
                    AppointmentActivity.getActivity(activity));

            // The WebView is added hidden, so it stays off screen while the page loads behind it,
            // until other code makes it visible.
            AppointmentActivity.getWebView(activity).getWebView().setVisibility(View.INVISIBLE);
            AppointmentActivity.getWebContainer(activity).addView(
                    AppointmentActivity.getWebView(activity).getWebView(), layoutParams);

            Logger.d("AppointmentActivity", "H5ThemeHelper.initTheme");
            H5ThemeHelper.b(
                    AppointmentActivity.getWebView(activity).getWebView(), true);
            AppointmentActivity.getWebView(activity).loadUrl(AppointmentActivity.getUrl(activity));
        }
    }
}
