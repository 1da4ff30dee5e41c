package com.oplus.otaui.activity.fragment;

import android.os.CountDownTimer;

/**
 * Counts down a PIN lockout once a second, showing the seconds left, and gives input back when it
 * ends.
 */
final class PinLockoutTimer extends CountDownTimer {

    private final ConfirmPinFragment fragment;

    PinLockoutTimer(ConfirmPinFragment fragment, long millisInFuture) {
        // Ticks every 1000 ms until millisInFuture has run out.
        super(millisInFuture, 1000L);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates: 29,600 ms left shows 29 seconds.
        fragment.mLockoutSeconds = (int) (millisUntilFinished / 1000L);
        fragment.refreshStageText();
    }

    @Override
    public void onFinish() {
        // All three fields are reset before the refresh, so the text shows the password prompt
        // again.
        fragment.mLockoutSeconds = 0;
        fragment.mLockedOut = false;
        fragment.mStage = ConfirmPinFragment.Stage.InputPassword;
        fragment.refreshStageText();
    }
}
