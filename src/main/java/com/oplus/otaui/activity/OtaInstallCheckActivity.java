/*
 * Shows the lock-screen confirmation that matches the current security mode. Both PIN modes share
 * one fragment, pattern has its own, and numeric and password modes share a third, each placed in
 * settings_lay. Any other mode finishes the activity at once.
 */
package com.oplus.otaui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.oplus.ota.R;

import com.oplus.otaui.activity.fragment.ConfirmPasswordFragment;
import com.oplus.otaui.activity.fragment.ConfirmPatternFragment;
import com.oplus.otaui.activity.fragment.ConfirmPinFragment;
import com.oplus.otaui.util.LockScreenUtil;

public class OtaInstallCheckActivity extends OtaInstallCheckBaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the launch intent through onNewIntent, which stores it with setIntent.
        onNewIntent(getIntent());
        setContentView(R.layout.ota_verify_password_activity);
        getWindow().addFlags(8192);
        Class<?> clazz = null;
        Bundle arguments = new Bundle();
        // Mode is read from the base class field after super.onCreate.
        LockScreenUtil.SecurityMode securityMode = this.mSecurityMode;
        boolean isPinFour = securityMode == LockScreenUtil.SecurityMode.PIN;
        boolean isPinSix = securityMode == LockScreenUtil.SecurityMode.PINSix;
        boolean isPattern = securityMode == LockScreenUtil.SecurityMode.Pattern;
        boolean isNumeric = securityMode == LockScreenUtil.SecurityMode.Numeric;
        boolean isPassword = securityMode == LockScreenUtil.SecurityMode.Password;
        if (isPinSix || isPinFour) {
            clazz = ConfirmPinFragment.class;
            // True for the PIN mode and false for PINSix, so one fragment covers both lengths.
            arguments.putBoolean("isPinFour", isPinFour);
        } else if (isPattern) {
            clazz = ConfirmPatternFragment.class;
        } else if (isNumeric || isPassword) {
            clazz = ConfirmPasswordFragment.class;
            // True for numeric and false for password; only numeric adds the extra window flag.
            arguments.putBoolean("isNumeric", isNumeric);
            if (isNumeric) {
                getWindow().addFlags(131072);
            }
        } else {
            // Any other mode, including a null one, leaves without adding a fragment.
            finish();
            return;
        }

        Fragment fragment = Fragment.instantiate(this, clazz.getName(), arguments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings_lay, fragment);
        transaction.commitAllowingStateLoss();
        // Runs the transaction now instead of on a later main-loop pass.
        getSupportFragmentManager().executePendingTransactions();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent.
        setIntent(intent);
    }
}
