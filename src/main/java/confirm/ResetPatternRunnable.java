package confirm;

import com.oplus.otaui.activity.fragment.ConfirmPatternFragment;

/**
 * Clears a wrong pattern from the pattern screen after it has been shown for a moment.
 */
public final class ResetPatternRunnable implements Runnable {

    private final ConfirmPatternFragment fragment;

    public ResetPatternRunnable(ConfirmPatternFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Runs on the pattern view; a started or cleared pattern removes it first.
        ConfirmPatternFragment.getPatternView(fragment).clearPattern();
    }
}
