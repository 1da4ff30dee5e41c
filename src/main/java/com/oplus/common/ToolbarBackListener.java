package com.oplus.common;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Navigation (back arrow) click of a toolbar set up by OtaCommonUtil.setupToolbar: goes back.
 */
final class ToolbarBackListener implements View.OnClickListener {
    private final AppCompatActivity activity;

    ToolbarBackListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Going through the dispatcher lets registered back callbacks take the press before the
        // activity does.
        activity.getOnBackPressedDispatcher().onBackPressed();
    }
}
