package app.task;

import com.oplus.otaui.activity.UpgradeInviteActivity;

/**
 * A delayed task chosen by type. Type 3 is the upgrade invite page's load timeout: the page is
 * treated as failed.
 */
public final class TaskRunnable implements Runnable {

    public final int type;
    public final Object target;

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Any other type does nothing. For type 3, target has to be an UpgradeInviteActivity or
        // the cast throws.
        if (type == 3) {
            UpgradeInviteActivity.reportLoadFailure((UpgradeInviteActivity) target);
        }
    }
}
