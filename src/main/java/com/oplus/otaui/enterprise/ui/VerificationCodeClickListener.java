/*
 * Click handler that gives the verification code field input focus and, only while the input is in
 * its error state and has a handler, sends that handler message -101.
 */
package com.oplus.otaui.enterprise.ui;

import android.view.View;

final class VerificationCodeClickListener implements View.OnClickListener {
    final VerificationCodeInput input;

    VerificationCodeClickListener(VerificationCodeInput verificationCodeInput) {
        this.input = verificationCodeInput;
    }

    public final void onClick(View view) {
        this.input.requestInputFocus();
        if (VerificationCodeInput.isInErrorState(this.input) && VerificationCodeInput.getHandler(this.input) != null) {
            VerificationCodeInput.getHandler(this.input).sendEmptyMessage(-101);
        }
    }
}
