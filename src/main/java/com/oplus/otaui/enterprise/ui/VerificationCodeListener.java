/*
 * Adapter that passes each verification-code change from VerificationCodeInput on to
 * EnterpriseEntryActivity.onCodeChanged for the stored activity, with the code string unchanged.
 */
package com.oplus.otaui.enterprise.ui;

final class VerificationCodeListener implements VerificationCodeInput.OnVerifyCodeChangeListener {
    final EnterpriseEntryActivity activity;

    VerificationCodeListener(EnterpriseEntryActivity enterpriseEntryActivity) {
        this.activity = enterpriseEntryActivity;
    }

    @Override
    public void onVerifyCodeChange(String code) {
        EnterpriseEntryActivity.onCodeChanged(this.activity, code);
    }
}
