/*
 * Handles taps on the auto-download network list built by OtaDialogHelper.showSingleChoiceDialog,
 * where which is the tapped row. Rows 0, 1 and 2 each do the same three things: store the row
 * number in the global setting auto_download_network_type, pass it to OtaCommonUtil to update the
 * enhanced switch and the alarm, and report a row-specific click code. Row 3 only logs. Every tap,
 * including rows with no branch, then reports the network type captured at construction and
 * dismisses the dialog.
 */
package ota.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import app.download.StringBuildHelper;

import com.oplus.common.OtaCommonUtil;

import ota.util.Logger;
import ota.report.OtaReporter;

final class AutoDownloadClickListener implements DialogInterface.OnClickListener {

    final Context context;

    /**
     * Network type read when the dialog was built, not the row tapped; this is the value
     * reportAutoDownloadSwitchClick receives.
     */
    final int networkType;

    AutoDownloadClickListener(int networkType, Context context) {
        this.context = context;
        this.networkType = networkType;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        StringBuildHelper.logInfoIntValue("onSingleClick whick = ", which, "OTADialogHelper");
        Context context = this.context;
        if (which != 0) {
            if (which != 1) {
                if (which != 2) {
                    if (which == 3) {
                        Logger.d("OTADialogHelper", "already choose this type: " + which + "do nothing!");
                    }
                } else {
                    Logger.d("OTADialogHelper", "we change other to data keys!");
                    Settings.Global.putInt(context.getContentResolver(), "auto_download_network_type", which);
                    OtaCommonUtil.setEnhancedAutoDownloadSwitch(which, context);
                    OtaCommonUtil.updateAutoDownloadAlarm(which, context);
                    OtaReporter.reportGlobalDialogClick(context, "23", "auto_download_switch");
                }
            } else {
                Settings.Global.putInt(context.getContentResolver(), "auto_download_network_type", which);
                OtaCommonUtil.setEnhancedAutoDownloadSwitch(which, context);
                OtaCommonUtil.updateAutoDownloadAlarm(which, context);
                OtaReporter.reportGlobalDialogClick(context, "22", "auto_download_switch");
            }
        } else {
            Logger.d("OTADialogHelper", "we change other to wlan_data keys!");
            Settings.Global.putInt(context.getContentResolver(), "auto_download_network_type", which);
            OtaCommonUtil.setEnhancedAutoDownloadSwitch(which, context);
            OtaCommonUtil.updateAutoDownloadAlarm(which, context);
            OtaReporter.reportGlobalDialogClick(context, "21", "auto_download_switch");
        }
        // Example: with the setting at 1 and row 0 tapped, the setting becomes 0 and code 21 is
        // reported, but this call still reports 1.
        OtaReporter.reportAutoDownloadSwitchClick(this.networkType, context);
        dialogInterface.dismiss();
    }
}
