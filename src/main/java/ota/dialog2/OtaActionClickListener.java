/*
 * Handles row taps in the icon list dialog from OtaDialogHelper.showIconListDialog, keyed by row
 * position. Row 0 opens a store activity whose action and package come from string resources, with
 * the package chosen by brand region. Row 1 opens EntryActivity with a button_click extra that
 * depends on whether virtual A/B is enabled. Row 2 only dismisses, and any other position does
 * nothing, not even dismiss.
 */
package ota.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.oplus.otaui.activity.EntryActivity;

import ota.util.DeviceInfo;
import ota.AbUpdateUtils;

public final class OtaActionClickListener implements DialogInterface.OnClickListener {

    public final Context context;

    public OtaActionClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Context context = this.context;
        if (which != 0) {
            if (which != 1) {
                if (which == 2) {
                    dialogInterface.dismiss();
                }
            } else {
                Intent intent = new Intent(context, EntryActivity.class);
                if (AbUpdateUtils.isVirtualAbEnabled()) {
                    intent.putExtra("button_click", "ab_start_install_immediately");
                } else {
                    intent.putExtra("button_click", "none_start_install_immediately");
                }
                context.startActivity(intent);
                dialogInterface.dismiss();
            }
            return;
        }
        Intent storeIntent = new Intent(context.getString(2131755069));
        if ("oneplus-exp".equalsIgnoreCase(DeviceInfo.getBrandRegion())) {
            storeIntent.setPackage(context.getString(2131755071));
        } else {
            storeIntent.setPackage(context.getString(2131755070));
        }
        // The store activity is started only when some activity resolves the intent, so with no
        // match the tap just closes the dialog.
        if (storeIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(storeIntent);
        }
        dialogInterface.dismiss();
    }
}
