/*
 * Text watcher for the verification code field: after every edit it logs the full text and hands
 * an upper-cased copy to applyVerifyCode; the other two callbacks do nothing.
 */
package com.oplus.otaui.enterprise.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

final class VerificationCodeWatcher implements TextWatcher {
    final VerificationCodeInput input;

    VerificationCodeWatcher(VerificationCodeInput verificationCodeInput) {
        this.input = verificationCodeInput;
    }

    public final void afterTextChanged(Editable editable) {
        String text = editable.toString();
        Log.d("VerificationCodeInput", "afterTextChanged:" + text);
        // Upper-casing uses the default locale; for example, typed "a3b" is applied as "A3B".
        VerificationCodeInput.applyVerifyCode(this.input, text.toUpperCase());
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
