/*
 * Base fragment for password-confirmation screens. onCreate captures the host activity, builds a
 * LockPatternUtils for it, reads the install_from_type intent extra and records the current user
 * id, so subclasses can use these fields once onCreate has run. Two helpers report a
 * password_verify dialog click, one for success and one for failure.
 */
package com.oplus.otaui.activity.fragment;

import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.internal.widget.LockPatternUtils;
import ota.report.OtaReporter;

public class BasePasswordFragment extends Fragment {
    protected FragmentActivity activity;
    protected LockPatternUtils lockPatternUtils;
    protected CheckBox checkBox;
    protected TextView summaryView;
    protected TextView titleView;
    /**
     * Null when the launching intent has no install_from_type extra.
     */
    protected String installFromType;
    protected int userId;

    /**
     * Skipped while activity is still null, before onCreate has run, so reporting never needs a
     * context it does not have.
     */
    protected final void reportPasswordSuccess() {
        FragmentActivity activity = this.activity;
        if (activity != null) {
            OtaReporter.reportGlobalDialogClick(activity, "45", "password_verify");
        }
    }

    protected final void reportPasswordFailure() {
        FragmentActivity activity = this.activity;
        if (activity != null) {
            OtaReporter.reportGlobalDialogClick(activity, "44", "password_verify");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = requireActivity();
        this.lockPatternUtils = new LockPatternUtils(this.activity);
        this.installFromType = this.activity.getIntent().getStringExtra("install_from_type");
        this.userId = UserHandle.myUserId();
        UserManager.get(this.activity);
    }
}
