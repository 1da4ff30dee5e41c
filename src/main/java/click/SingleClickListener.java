package click;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a click coming less than 500 ms after the previous accepted one, so
 * a quick double tap runs the action once.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500L;
    /**
     * Starts at 0, so the first click is accepted once the device has been up 500 ms.
     */
    private long lastClickTime;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        // Only accepted clicks move the window. With taps every 300 ms, every other tap runs.
        lastClickTime = now;
        onSingleClick();
    }

    protected abstract void onSingleClick();
}
