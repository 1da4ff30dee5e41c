package com.oplus.otaui.activity.fragment;

import com.android.internal.widget.LockPatternChecker;

/**
 * Pattern-check callback; the pending check is cleared first, then the result is handed over along
 * with the request code.
 */
final class PatternCheckCallback implements LockPatternChecker.OnCheckCallback {
    final int requestCode;
    final ConfirmPatternFragment.UnlockPatternListener owner;

    PatternCheckCallback(ConfirmPatternFragment.UnlockPatternListener outer, int request) {
        owner = outer;
        requestCode = request;
    }

    public final void onChecked(boolean matched, int timeoutMs) {
        ConfirmPatternFragment.setPendingCheck(owner.outer, null);
        ConfirmPatternFragment.onPatternChecked(owner.outer, matched, timeoutMs, requestCode);
    }
}
