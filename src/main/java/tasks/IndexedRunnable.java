package tasks;

import com.oplus.otaui.activity.AppointmentActivity;

/**
 * A delayed task chosen by index. Index 2 is the appointment page's load timeout: the action bar
 * comes back and the no-network page is shown.
 */
public final class IndexedRunnable implements Runnable {

    public final int index;
    public final Object target;

    public IndexedRunnable(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every other index does nothing. For index 2 the target must be an AppointmentActivity,
        // or the cast throws.
        if (index == 2) {
            AppointmentActivity.showActionBarAndNoNetworkPage((AppointmentActivity) target);
        }
    }
}
