/*
 * Positive-button handler, logged as the auto-install notice dialog, that sets can_update_at_night
 * to 1 through both Settings.Global and SettingsHelper.GlobalSettingsWriter, shows the
 * setting_automatic_updates toast and dismisses the dialog.
 */
package app.ota.core;

import com.oplus.ota.R;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.Toast;

import app.settings.SettingsHelper;
import ota.util.Logger;
final class NightUpdateEnableListener implements DialogInterface.OnClickListener {

    private static final String TAG = "OTA_NoticeAlertDialog";

    final Context context;

    NightUpdateEnableListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String str = TAG;
        Logger.debug(str, "Click Dialog: mNoticeAutoInstallDialog  POSITIVE Button");

        Context context = this.context;
        // Unlike NightUpdateConfirmListener, no report is sent here; only the settings change and
        // the toast follow.
        Settings.Global.putInt(context.getContentResolver(), "can_update_at_night", 1);
        SettingsHelper.GlobalSettingsWriter.putInt(context.getContentResolver(), "can_update_at_night", 1);
        Toast.makeText(context, context.getString(R.string.setting_automatic_updates), 0).show();
        dialog.dismiss();
    }
}
