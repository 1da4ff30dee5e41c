/*
 * Starts installation of the package files recorded under local_pkg_path by handing them to
 * UpdateDispatcher for a recovery update. run() holds a partial wake lock, clears push-related
 * keys, records the update type and state, and orders the files with collectPackageFiles. It then
 * posts a delayed message before dispatching. If anything throws, the handler is told at once with
 * reason 7005 and all OTA data is deleted.
 */
package update.local;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.OTAApplication;
import com.oplus.ota.opex.OpexPackageHelper;

import java.io.File;
import java.util.ArrayList;

import app.prefs.PersistentPrefStore;
import app.prefs.PrefManager;
import app.prefs.DefaultPrefStore;
import ota.util.Logger;
import ota.recovery.UpdateDispatcher;
/**
 * 用于升级安装的线程类，用于启动安装动作
 */
public final class OTAInstallRunnable implements Runnable {

    private Context context = null;
    private PowerManager.WakeLock wakeLock = null;
    private Handler handler = null;
    private PrefManager installer = null;
    /**
     * Filled by collectPackageFiles and passed to the dispatcher in that order.
     */
    private ArrayList<File> packageFiles = null;

    public OTAInstallRunnable(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.installer = new PrefManager(context, 1);
        this.packageFiles = new ArrayList<>();
    }

    /**
     * collect the package files saved under local_pkg_path: system_vendor goes first, the first my_manifest goes last
     */
    private void collectPackageFiles() {
        // Example: "a#x_my_manifest#b_system_vendor#c" yields [b_system_vendor, a, c,
        // x_my_manifest]; each system_vendor file is inserted at index 0, so several end up in
        // reverse order, and any later my_manifest stays in place.
        String[] filePaths = DefaultPrefStore.getInstance().getString("local_pkg_path").split("#");
        File myManifest = null;
        for (int i = 0; i < filePaths.length; i++) {
            if (filePaths[i] == null || filePaths[i].equals("")) { //路径为空视为无效路径
                continue;
            }
            File file = new File(filePaths[i]);
            String fileName = file.getName();
            if (fileName.contains("system_vendor")) {
                // 这里system_vendor要放到第一个
                packageFiles.add(0, file);
            } else if (fileName.contains("my_manifest") && myManifest == null) {
                myManifest = file;
            } else {
                packageFiles.add(file);
            }
        }

        if (myManifest != null) {
            packageFiles.add(myManifest);
        }
    }

    private void sendTimeoutMessage() {
        Handler handler = this.handler;
        // Message code 7002 with reason 7002 arrives 10 seconds later; the failure path in run()
        // reuses code 7002 with reason 7005, so a receiver tells them apart by the reason key.
        Message msg = handler.obtainMessage(7002);
        Bundle bad = new Bundle();
        bad.putInt("reason", 7002);
        msg.setData(bad);
        handler.sendMessageDelayed(msg, 10000L);
    }

    @Override
    public void run() {
        Context appContext = this.context;
        if (this.wakeLock == null) {
            this.wakeLock = ((PowerManager) appContext.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ota:OTAInstallRunnable");
            this.wakeLock.acquire();
        }
        try {
            PersistentPrefStore.getInstance().removeKey("ota_push_action_flags");
            PersistentPrefStore.getInstance().removeKey("ota_push_expect_version_code");

            Logger.debug("OTAInstallRunnable", "installMode = local_pkg");
            this.installer.writeValue("ota_update_type", "local_pkg");

            collectPackageFiles();

            OtaCommonUtil.resetVersionCards(appContext);

            OtaCommonUtil.setDownloadFlag(Boolean.FALSE, appContext);
            OtaCommonUtil.sleepBriefly();
            // State is stored and the delayed message queued before dispatch, so that message is
            // already pending even if dispatchUpdate throws.
            DefaultPrefStore.getInstance().putInt2(17, "update_state");
            DefaultPrefStore.getInstance().putBoolean2("local_update_notify", false);
            sendTimeoutMessage();

            OpexPackageHelper.prepareInstall(appContext);
            UpdateDispatcher.dispatchUpdate(OTAApplication.getAppContext(), packageFiles, "recovery", true);
        } catch (Exception e2) {
            Logger.error("OTAInstallRunnable", "OTAInstallRunnable  exception:" + e2.toString());
            e2.printStackTrace();
            Handler handler = this.handler;
            Message msg = handler.obtainMessage(7002);
            Bundle bad = new Bundle();
            bad.putInt("reason", 7005);
            msg.setData(bad);
            handler.sendMessage(msg);
            OtaCommonUtil.deleteAllOtaData(appContext, true);
        } finally {
            PowerManager.WakeLock wakeLock2 = this.wakeLock;
            if (wakeLock2 != null) {
                wakeLock2.release();
                this.wakeLock = null;
            }
        }
    }
}
