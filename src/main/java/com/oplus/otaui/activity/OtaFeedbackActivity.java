/*
 * Extends the feedback library's activity to keep its feedback button clear of the launcher
 * taskbar, recomputing the bottom margin on create and on each configuration change.
 */
package com.oplus.otaui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.customer.feedback.sdk.activity.FeedbackActivity;
import com.oplus.common.OtaCommonUtil;
import ota.util.DeviceInfo;
import ota.util.Logger;

public class OtaFeedbackActivity extends FeedbackActivity {

    private View bottomView;

    /**
     * The margin is 56 dp only when enable_launcher_taskbar equals 1 (missing reads as -1) and the
     * taskbar is not hidden; otherwise it is 0, which clears an earlier margin.
     */
    private void updateBottomMargin() {
        int dpValue = 0;
        if ((Settings.System.getInt(getContentResolver(),
                "enable_launcher_taskbar", -1) == 1) && !DeviceInfo.isTaskbarHidden(this)) {
            dpValue = 56;
        }
        if (bottomView != null) {
            ViewGroup.LayoutParams existedParams = bottomView.getLayoutParams();
            // Only margin-capable params get the new margin, but setLayoutParams runs either way.
            if (existedParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) existedParams).bottomMargin = OtaCommonUtil.dpToPx(dpValue, this);
            }
            bottomView.setLayoutParams(existedParams);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateBottomMargin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("OtaFeedbackActivity", "onCreate().");
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate; if it is absent, bottomView stays null and
        // updateBottomMargin changes nothing.
        bottomView = findViewById(com.customer.feedback.sdk.R.id.btn_feedback);
        updateBottomMargin();
    }
}
