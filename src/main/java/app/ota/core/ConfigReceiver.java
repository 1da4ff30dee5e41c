/*
 * Receives the ROM update broadcast and starts ConfigUpdater work on new threads, based on the
 * config names listed in the intent. A changed alarm-time list starts a DelayTimeTask. A changed
 * testing-notify list starts a NotifyTask, but only on devices whose OTA version string has a
 * supported layout.
 */
package app.ota.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import com.oplus.common.OtaCommonUtil;
import ota.util.Logger;
final class ConfigReceiver extends BroadcastReceiver {
    final ConfigUpdater owner;

    ConfigReceiver(ConfigUpdater updater) {
        this.owner = updater;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.d("ConfigUpdateUtil", "RUS Update Received");
        if (intent == null) return;
        ArrayList<String> configList;
        // Any exception while reading the extra is treated like a missing list, so no task starts.
        try {
            configList = intent.getStringArrayListExtra("ROM_UPDATE_CONFIG_LIST");
        } catch (Exception exception) {
            exception.printStackTrace();
            configList = null;
        }
        if (configList == null) return;
        if (configList.contains("sys_ota_alarmtime_list")) {
            Logger.d("ConfigUpdateUtil", "OTA delay time list changed!");
            Thread thread = new Thread(this.owner.new DelayTimeTask());
            thread.start();
        }
        // Testing notifications are only supported when the version string has the expected layout.
        String[] versionParts = OtaCommonUtil.getOtaVersionString(context).split("_");
        int[] expectedLengths = {
                4, 12, 3
        };
        // The string must split on "_" into four parts, with a fourth part of 12 characters and a
        // third part of 4 or 3. expectedLengths[0] is used both as the part count and as a length.
        // The count is checked first, so versionParts[3] is always in range.
        if (versionParts.length == expectedLengths[0] && versionParts[3].length() == expectedLengths[1] && (versionParts[2].length() == expectedLengths[0] || versionParts[2].length() == expectedLengths[2])) {
            if (configList.contains("sys_ota_upgrade_testing_notify")) {
                Logger.d("ConfigUpdateUtil", "OTA update testing notify!");
                Thread thread = new Thread(this.owner.new NotifyTask());
                thread.start();
            }
        } else Logger.d("ConfigUpdateUtil", "your phone can`t make a appointment, because of un-support!");
    }
}
