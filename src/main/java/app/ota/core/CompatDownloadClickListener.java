/*
 * Handles the confirm button of the compatibility dialog for the package path given at
 * construction. It reports the click first, so every branch is reported, then opens the install
 * check page when OtaCommonUtil says a jump is needed; otherwise it picks an action by package
 * type: a power-on install alarm for delay-install packages, a manual download for manual-download
 * packages, or an immediate install followed by a report carrying the stored display frequency and
 * count.
 */
package app.ota.core;

import com.oplus.ota.R;
import android.content.Context;
import android.content.DialogInterface;
import android.util.ArrayMap;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import app.prefs.DefaultPrefStore;
import com.oplus.common.OtaCommonUtil;
import ota.util.Logger;
import ota.report.OtaReporter;
import ota.strategy.OtaStrategy;

final class CompatDownloadClickListener implements DialogInterface.OnClickListener {

    final String packagePath;
    final Context context;

    CompatDownloadClickListener(ContextThemeWrapper context, String packagePath) {
        this.context = context;
        this.packagePath = packagePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = this.context;
        String packagePath = this.packagePath;
        String str = "41";
        String str2 = "compatibility_button";
        OtaReporter.reportGlobalDialogClick(context, str, str2);
        boolean needJump = OtaCommonUtil.needJumpToOtaCheckPage(context);
        if (needJump) {
            OtaStrategy.startInstallCheckActivity(context, packagePath);
        } else {
            if (OtaCommonUtil.isDelayInstallType(packagePath)) {
                OtaStrategy.scheduleAutoInstallPowerOnAlarm(context, packagePath);
                Toast.makeText(context, R.string.schedule_download_title, Toast.LENGTH_SHORT).show();
            } else if (OtaCommonUtil.isManualDownloadType(packagePath)) {
                // str is reused here as the download source label; the click was already reported
                // with its earlier value.
                str = "compatibilityDialogDownload";
                OtaStrategy.startManualDownload(context, str, 3);
            } else {
                Logger.warn("OTA_NoticeAlertDialog", "installPackageImmediately");
                OtaStrategy.startInstallFromDialog(context, "global_dialog_install");
                // When the preferences are absent, the frequency falls back to "3,3,3,3,3" and the
                // count below to 0.
                str2 = DefaultPrefStore.getInstance().getStringOrDefault("upgrade_show_install_dialog_time_interval", "3,3,3,3,3");
                int mShowNumTemp = DefaultPrefStore.getInstance().getIntOrDefault(0, "show_install_dialog_count_dcs");

                ArrayMap<String, String> map = new ArrayMap();
                map.put("notification_type", String.valueOf(1));
                map.put("frequency", str2);
                map.put("dialog_cur_index", String.valueOf(mShowNumTemp));
                map.put("click_type", String.valueOf(5));
                OtaReporter.reportInstallNotificationAnswered(context, map);
            }
        }
    }
}
