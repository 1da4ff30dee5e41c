package notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.oplus.ota.R;

import app.dispatch.AlertDialogBuilder;

/**
 * Storage notices of the enterprise update screen. Type 1: the A/B install stopped for lack of
 * memory; type 2: not enough storage to install the package. Both offer the phone's storage
 * cleaner. Only one notice is shown at a time.
 */
public final class NoticeDialogHelper {
    private static volatile NoticeDialogHelper instance;
    /**
     * Only the last shown dialog is kept, so the next notice can close it.
     */
    private AlertDialog dialog;

    private NoticeDialogHelper() {
    }

    public static NoticeDialogHelper getInstance() {
        // Double-checked locking on the volatile field creates a single instance.
        if (instance == null) {
            synchronized (NoticeDialogHelper.class) {
                if (instance == null) {
                    instance = new NoticeDialogHelper();
                }
            }
        }
        return instance;
    }

    public void showDialog(int type, final Context context) {
        // Nothing is shown for a missing context or a finishing activity, where a dialog cannot
        // appear.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            // An older notice is closed before the new one takes its place, so only one is ever
            // visible.
            dialog.dismiss();
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(context, R.style.COUIAlertDialog);
        // Any type other than 1 shows the storage notice of type 2.
        builder.setTitle(type == 1 ? R.string.ab_update_low_memory_notice : R.string.install_storage_not_enough_notice);
        builder.setPositiveButton(R.string.storage_monitor_content_confirm, (d, which) -> {
            Intent intent = new Intent("oplus.intent.action.CLEAR_MAIN_ACTIVITY");
            intent.putExtra("enter_from", "StorageMonitor");
            // The new-task flag lets this start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // If the storage cleaner cannot be started, the stack trace is printed and nothing
                // else happens.
                e.printStackTrace();
            }
        });
        // Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.storage_monitor_content_cancel, null);
        dialog = builder.show();
    }
}
