/*
 * Runs a lockout countdown for a confirm screen. Each second it writes the whole seconds left into
 * the fragment and asks it to redraw. When the time runs out it puts the fragment back into its
 * input stage. The type given at construction decides, on every tick and at the end, which
 * fragment class the stored object is cast to and which fields are written.
 */
package confirm;

import android.os.CountDownTimer;

import com.oplus.otaui.activity.fragment.ConfirmPasswordFragment;
import com.oplus.otaui.activity.fragment.ConfirmPatternFragment;

/**
 * Counts down a lockout of the password (type 0) or pattern (type 1) screen once a second,
 * showing the seconds left, and gives input back when it ends.
 */
public final class LockoutCountDownTimer extends CountDownTimer {

    /**
     * Must be a ConfirmPatternFragment when type is 1 and a ConfirmPasswordFragment for any other
     * type, or the casts below throw ClassCastException.
     */
    private final Object fragment;
    private final int type;

    public LockoutCountDownTimer(Object fragment, long millisInFuture, int type) {
        super(millisInFuture, 1000L);
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The division truncates, so 4500 ms left shows as 4.
        int seconds = (int) (millisUntilFinished / 1000L);
        if (type == 1) {
            ConfirmPatternFragment pattern = (ConfirmPatternFragment) fragment;
            pattern.mWrongCount = seconds;
            pattern.updateUiForStage(ConfirmPatternFragment.Stage.LockedOut);
        } else {
            ConfirmPasswordFragment password = (ConfirmPasswordFragment) fragment;
            password.lockoutRemaining = seconds;
            password.updateUi();
        }
    }

    @Override
    public void onFinish() {
        if (type == 1) {
            ConfirmPatternFragment pattern = (ConfirmPatternFragment) fragment;
            pattern.mWrongCount = 0;
            pattern.updateUiForStage(ConfirmPatternFragment.Stage.NeedToUnlock);
        } else {
            ConfirmPasswordFragment password = (ConfirmPasswordFragment) fragment;
            // All three fields are reset before updateUi, so the redraw already sees the unlocked
            // input stage.
            password.isLocked = false;
            password.lockoutRemaining = 0;
            password.stage = ConfirmPasswordFragment.StageUI.InputPassword;
            password.updateUi();
        }
    }
}
