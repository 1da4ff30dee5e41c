/*
 * Completion callback for a pattern check, reached through a PatternListener whose outer field is
 * the ConfirmPatternFragment. It nulls that fragment's check task, then passes the match result
 * and the timeout, as a Duration of milliseconds, to onPatternChecked.
 */
package com.oplus.otaui.activity.fragment;

import confirm.PatternListener;

import java.time.Duration;

import com.android.internal.widget.LockPatternChecker;

public final class PatternCheckCallback implements LockPatternChecker.OnCheckCallback {
    final int requestCode;
    final PatternListener owner;

    public PatternCheckCallback(PatternListener outer, int request) {
        owner = outer;
        requestCode = request;
    }

    public final void onChecked(boolean matched, int timeoutMs) {
        ConfirmPatternFragment.setCheckTask(owner.outer, null);
        ConfirmPatternFragment.onPatternChecked(owner.outer, matched, Duration.ofMillis(timeoutMs));
    }
}
