/*
 * Completion callback for a PIN check: it clears the ConfirmPinFragment's check task, then reports
 * whether the PIN matched, with the millisecond timeout wrapped as a Duration, through
 * onPasswordChecked.
 */
package com.oplus.otaui.activity.fragment;

import java.time.Duration;

import com.android.internal.widget.LockPatternChecker;

final class PinCheckCallback implements LockPatternChecker.OnCheckCallback {
    final int requestCode;
    final ConfirmPinFragment owner;

    PinCheckCallback(ConfirmPinFragment outer, int request) {
        owner = outer;
        requestCode = request;
    }

    public final void onChecked(boolean matched, int timeoutMs) {
        ConfirmPinFragment.clearCheckTask(owner);
        ConfirmPinFragment.onPasswordChecked(owner, matched, Duration.ofMillis(timeoutMs));
    }
}
