/*
 * Completion callback for a password check: it clears the owner's pending check task, then passes
 * the match result and the timeout, converted from milliseconds to a Duration, to
 * ConfirmPasswordFragment.
 */
package com.oplus.otaui.activity.fragment;

import java.time.Duration;

import com.android.internal.widget.LockPatternChecker;

final class PasswordCheckCallback implements LockPatternChecker.OnCheckCallback {
    final ConfirmPasswordFragment owner;
    final int requestCode;

    PasswordCheckCallback(ConfirmPasswordFragment outer, int request) {
        owner = outer;
        requestCode = request;
    }

    public final void onChecked(boolean matched, int timeoutMs) {
        ConfirmPasswordFragment.clearCheckTask(owner);
        ConfirmPasswordFragment.onPasswordChecked(owner, matched, Duration.ofMillis(timeoutMs));
    }
}
