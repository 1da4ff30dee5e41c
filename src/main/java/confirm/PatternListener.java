/*
 * Passes pattern-view events to the confirm pattern fragment. Starting or clearing a pattern
 * removes the queued reset runnable, so it cannot wipe the new drawing. A detected pattern is sent
 * once for an asynchronous credential check, whose result goes to a PatternCheckCallback.
 */
package confirm;

import com.android.internal.widget.LockPatternChecker;
import com.android.internal.widget.LockPatternView;
import com.android.internal.widget.LockscreenCredential;
import com.oplus.otaui.activity.fragment.ConfirmPatternFragment;
import com.oplus.otaui.activity.fragment.PatternCheckCallback;

import java.util.List;

/**
 * Input of the pattern screen: a started pattern cancels the pending reset, a finished pattern of
 * at least one cell is checked against the lock settings.
 */
public final class PatternListener implements LockPatternView.OnPatternListener {

    public final ConfirmPatternFragment outer;

    public PatternListener(ConfirmPatternFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onPatternStart() {
        ConfirmPatternFragment.getPatternView(outer).removeCallbacks(ConfirmPatternFragment.getResetPatternRunnable(outer));
    }

    @Override
    public void onPatternCleared() {
        ConfirmPatternFragment.getPatternView(outer).removeCallbacks(ConfirmPatternFragment.getResetPatternRunnable(outer));
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // Nothing happens while the fragment already holds a check task, or when the pattern is
        // null or empty, so repeated detections start no second check.
        if (ConfirmPatternFragment.getCheckTask(outer) != null || pattern == null || pattern.isEmpty()) {
            return;
        }
        // The view is disabled before the check starts, so no further pattern can be drawn while
        // it runs.
        ConfirmPatternFragment.getPatternView(outer).setEnabled(false);
        LockscreenCredential credential = LockscreenCredential.createPattern(pattern);
        ConfirmPatternFragment.setCheckTask(outer, LockPatternChecker.checkCredential(outer.mLockPatternUtils,
                credential, outer.mUserId, new PatternCheckCallback(this, 0)));
    }
}
