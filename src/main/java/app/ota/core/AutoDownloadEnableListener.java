/*
 * Positive-button handler that turns automatic download on: it writes 1 to the global setting
 * auto_download_network_type, sets the enhanced auto-download switch to 1 through OtaCommonUtil,
 * shows a confirmation toast and dismisses the dialog.
 */
package app.ota.core;

import com.oplus.ota.R;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.Toast;

import com.oplus.common.OtaCommonUtil;
import ota.util.Logger;
final class AutoDownloadEnableListener implements DialogInterface.OnClickListener {

    private static final String TAG = "OTA_NoticeAlertDialog";

    final Context context;

    AutoDownloadEnableListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String str = TAG;
        Logger.debug(str, "Click Dialog: mNoticeAutoInstallDialog  POSITIVE Button");

        Context context = this.context;
        // 允许自动下载
        Settings.Global.putInt(context.getContentResolver(), "auto_download_network_type", 1);
        OtaCommonUtil.setEnhancedAutoDownloadSwitch(1, context);
        // The duration 0 is Toast.LENGTH_SHORT, and the text comes from the
        // global_enable_auto_download_toast string resource.
        Toast.makeText(context, context.getString(R.string.global_enable_auto_download_toast), 0).show();
        dialog.dismiss();
    }
}
