/*
 * Runnable that fits the content layout of a ContributorsListActivity between its app bar and the
 * bottom space by setting padding, then adds the WebView and starts loading the URL. It reaches
 * everything through the activity's static accessors and does nothing when the wrapper has no
 * WebView.
 */
package com.oplus.otaui.activity;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oplus.common.OtaCommonUtil;

/**
 * 布局适配
 */
final class ContributorsLayoutRunnable implements Runnable {
    final ContributorsListActivity activity;

    ContributorsLayoutRunnable(ContributorsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (ContributorsListActivity.getWebView(activity).getWebView() == null) {
            return;
        }

        // Top padding equals the app bar's measured height in pixels, so the value only reflects
        // the bar once the bar has been measured; before that it is 0.
        int rectTopDelta = ContributorsListActivity.getAppBarLayout(activity).getMeasuredHeight();
        int rectBottomDelta = OtaCommonUtil.dpToPx(
                OtaCommonUtil.getBottomSpace(ContributorsListActivity.getHostActivity(activity)),
                ContributorsListActivity.getHostActivity(activity));

        ContributorsListActivity.getContentLayout(activity)
                .setPadding(ContributorsListActivity.getContentLayout(activity).getPaddingLeft(),
                        rectTopDelta,
                        ContributorsListActivity.getContentLayout(activity).getPaddingRight(),
                        rectBottomDelta);
        // With an empty or null URL the padding is still applied but no WebView is added. When the
        // WebView is added, it is visible at once and has no margins, since the padding already
        // reserves the space.
        if (!TextUtils.isEmpty(ContributorsListActivity.getUrl(activity))) {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            ContributorsListActivity.getContentLayout(activity).addView(
                    ContributorsListActivity.getWebView(activity).getWebView(), layoutParams);
            ContributorsListActivity.getWebView(activity)
                    .loadUrl(ContributorsListActivity.getUrl(activity));
        }
    }
}
