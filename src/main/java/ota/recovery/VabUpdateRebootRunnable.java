/*
 * Starts the reboot into an already staged virtual A/B update. It reports the trigger, runs the
 * pre-install hooks, prepares opex and SOTA packages when needed, stores the reboot start time and
 * calls AbUpdateUtils.rebootToUpdate. Any Exception posts message 7002 with reason 7005 and
 * deletes all OTA data, and every exit path releases the wake lock.
 */
package ota.recovery;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.opex.OpexPackageHelper;

import ota.AbUpdateUtils;
import ota.report.OtaReporter;
import ota.strategy.OtaStrategy;
import ota.util.ConditionChecker;
import ota.util.Logger;

import cota.CotaManager;
import cota.UpdateHost;

import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;

public final class VabUpdateRebootRunnable implements Runnable {

    /**
     * Passed unchanged to AbUpdateUtils.rebootToUpdate.
     */
    private boolean installFlag;
    private final Context context;
    private Handler handler;
    private final UpdateHost installer;
    private PowerManager.WakeLock wakeLock = null;

    public VabUpdateRebootRunnable(Context context, Handler handler, CotaManager installer, boolean installFlag) {
        this.context = context;
        this.installFlag = installFlag;
        this.installer = installer;
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (this.wakeLock == null) {
            this.wakeLock = ((PowerManager) this.context.getSystemService("power")).newWakeLock(536870913, "ota:VABUpdateRebootInstallRunnableVABUpdateRebootInstallRunnable");
            // The 20000 ms timeout releases the lock by itself if the explicit release is never
            // reached.
            this.wakeLock.acquire(20000);
        }
        try {
            OtaReporter.reportTriggerUpdate(this.context);
            if (ConditionChecker.getNetworkType(context) != 0) {
                OtaStrategy.reportInstallReadyToService(context);
            }
            ((CotaManager) this.installer).onBeforeInstall();
            // A missing auto-switch flag reads as false, so opex preparation runs unless the flag
            // was stored as true.
            if (!DefaultPrefStore.getInstance().getBoolean("ab_update_should_auto_switch_slot", false)) {
                Logger.debugWithTag("VABUpdateRebootInstallRunnable", "not AutoSwitchSlot onReceiveInstall");
                OpexPackageHelper.prepareInstall(context);
            }
            // SOTA opex preparation runs only for a non-null, non-empty package list.
            PackageListInfo info = DbHelper.getInstance().getSotaOpexUpdatePackageList();
            if (info != null && !info.packageNames.isEmpty()) {
                OpexPackageHelper.prepareSotaInstall(context);
            }
            // The start time (epoch milliseconds) and the cleared notify flag are stored before
            // the reboot call.
            DefaultPrefStore.getInstance().putLong("reboot_install_start_time", System.currentTimeMillis());
            DefaultPrefStore.getInstance().putBoolean("local_update_notify", false);
            AbUpdateUtils.rebootToUpdate(this.context, this.installFlag);
            // Reached only if rebootToUpdate returns.
            if (this.wakeLock != null) {
                this.wakeLock.release();
                this.wakeLock = null;
            }
        } catch (Exception e) {
            Handler handler = this.handler;
            Message obtainMessage = handler.obtainMessage(7002);
            Bundle bundle = new Bundle();
            bundle.putInt("reason", 7005);
            obtainMessage.setData(bundle);
            handler.sendMessage(obtainMessage);
            OtaCommonUtil.deleteAllOtaData(this.context, true);
            Logger.infoWithTag("VABUpdateRebootInstallRunnable", "VABUpdateRebootInstallRunnable  exception:" + e.toString());
            if (this.wakeLock != null) {
                this.wakeLock.release();
                this.wakeLock = null;
            }
        } catch (Throwable th) {
            // Errors and other non-Exception throwables release the lock and are rethrown without
            // posting a result or deleting data.
            if (this.wakeLock != null) {
                this.wakeLock.release();
                this.wakeLock = null;
            }
            throw th;
        }
    }
}
