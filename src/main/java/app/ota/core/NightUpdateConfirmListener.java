/*
 * Positive-button handler for the update-at-night dialog: it sets can_update_at_night to 1,
 * reports the auto-install switch click and dismisses the dialog.
 */
package app.ota.core;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import app.settings.SettingsHelper;
import ota.util.Logger;
import ota.report.OtaReporter;

final class NightUpdateConfirmListener implements DialogInterface.OnClickListener {

    private static final String TAG = "OTA_NoticeAlertDialog";

    final Context context;

    NightUpdateConfirmListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String str = TAG;
        Logger.debug(str, "Click Dialog: DIALOG_UPDATE_AT_NIGHT POSITIVE Button");
        Context context = this.context;
        // The same value is written twice, once through Settings.Global and once through
        // SettingsHelper.GlobalSettingsWriter, and both writes happen before the report.
        Settings.Global.putInt(context.getContentResolver(), "can_update_at_night", 1);
        SettingsHelper.GlobalSettingsWriter.putInt(context.getContentResolver(), "can_update_at_night", 1);
        OtaReporter.reportAutoInstallSwitchClick(context);
        dialog.dismiss();
    }
}
