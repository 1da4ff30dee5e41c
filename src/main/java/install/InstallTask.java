/*
 * Runs the pre-install checks in a fixed order on the package path recorded in the enterprise
 * database. If all pass, it hands the file to RecoverySystem to reboot into recovery. A failed
 * check or a thrown install call ends the run with one message to the handler; when installPackage
 * returns without throwing, nothing is sent.
 */
package install;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RecoverySystem;
import android.telephony.TelephonyManager;

import com.oplus.common.OtaCommonUtil;

import java.io.File;

import app.enterprise.db.EnterpriseDbUtil;
import ota.util.Logger;

/**
 * Installs the downloaded enterprise package through recovery (non A/B devices). A check that
 * stops the install is reported to the handler as message 117 with the "reason" code the
 * enterprise report and download screen know: 1011 file lost, 1008 file broken, 1009 in call,
 * 10010 low battery, 1012 install failed to start.
 */
public final class InstallTask implements Runnable {
    private static final String TAG = "InstallTask";
    private static final int MSG_CAN_NOT_INSTALL = 117;
    private static final int MIN_BATTERY_LEVEL = 20;
    private final Context context;
    private final Handler handler;

    public InstallTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        String path = EnterpriseDbUtil.getDownloadInfo(context).filePath;
        File file = path == null ? null : new File(path);
        // A null path and a path to a missing file are both reported as file lost.
        if (file == null || !file.exists()) {
            fail(1011);
            return;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service skips this check; any ringing or off-hook state blocks the
        // install.
        if (telephony != null && telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            fail(1009);
            return;
        }
        if (batteryLevel() < MIN_BATTERY_LEVEL) {
            fail(10010);
            return;
        }
        // Only a verifyZipPackageCert result of 1 passes; any other value is reported as a broken
        // file.
        if (OtaCommonUtil.verifyZipPackageCert(file) != 1) {
            fail(1008);
            return;
        }
        try {
            Logger.debugWithTag(TAG, "reboot to recovery to install " + path);
            RecoverySystem.installPackage(context, file);
        } catch (Exception e) {
            Logger.debugWithTag(TAG, "installPackage failed: " + e);
            fail(1012);
        }
    }

    private int batteryLevel() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            // With no sticky battery broadcast the level counts as full, so the battery check
            // cannot block the install.
            return 100;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales the raw level to a percentage: level 30 of scale 200 gives 15, which is below the
        // limit of 20. A negative level or a non-positive scale counts as 100.
        return (level < 0 || scale <= 0) ? 100 : level * 100 / scale;
    }

    private void fail(int reason) {
        Logger.debugWithTag(TAG, "can not install, reason=" + reason);
        // The reason travels in the message's data bundle, not in arg1.
        Message message = handler.obtainMessage(MSG_CAN_NOT_INSTALL);
        Bundle bundle = new Bundle();
        bundle.putInt("reason", reason);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
