package runnables;

import com.oplus.otaui.activity.fragment.ConfirmPinFragment;

/**
 * Runs after a wrong PIN: the PIN dots shake and empty, and the entry starts again. Type 21 is the
 * PIN screen.
 */
public final class InputWrongAnimRunnable implements Runnable {

    public final int type;
    public final Object target;

    public InputWrongAnimRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Any other type does nothing. For type 21 the target must be a ConfirmPinFragment, or the
        // cast throws.
        if (type == 21) {
            ConfirmPinFragment fragment = (ConfirmPinFragment) target;
            if (fragment.mPinLock != null) {
                fragment.mPinLock.startFailAnim();
                fragment.mPinLock.clearAll();
            }
            fragment.mInputCount = 0;
            fragment.mPinInput = null;
            if (fragment.mPinDigits != null) {
                // The entered digits are cleared along with the count, so nothing of the wrong PIN
                // stays in the fragment.
                java.util.Arrays.fill(fragment.mPinDigits, null);
            }
        }
    }
}
