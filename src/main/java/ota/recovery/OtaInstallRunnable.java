/*
 * Installs downloaded OTA packages: it loads the package list from DbHelper, checks and collects
 * the package files, then either switches slot and reboots (virtual A/B SAU) or hands the files to
 * a recovery install call. run() holds a wake lock for its whole body and calls prepareOtaInstall,
 * which fills installFiles through the shared packageInfo and patchFile fields, so packageInfo
 * must be loaded first. The files are then sorted, push flags and UI marks are cleared, and one
 * install path is taken. Outcomes reach the handler as message 7002 with an int "reason" in its
 * bundle; any exception reports 7005 and deletes all OTA data.
 */
package ota.recovery;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import app.ota.core.FileManager;
import app.ota.core.OtaPackageVerifier;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.OplusRecoverySystem;
import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.opex.OpexPackageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ota.AbUpdateManager;
import ota.AbUpdateUtils;
import ota.PresetLists;
import ota.strategy.OtaStrategy;
import ota.util.ConditionChecker;
import ota.util.Logger;

import cota.CotaManager;
import cota.UpdateHost;

import app.prefs.DefaultPrefStore;
import app.prefs.DbHelper;
import app.prefs.PersistentPrefStore;
import app.prefs.PrefManager;

public final class OtaInstallRunnable implements Runnable {

    private Handler handler;
    private Context context;
    private boolean novib;
    /**
     * One file per package path, added by prepareOtaInstall in package-list order, then replaced
     * in run() by the sorted copy that is passed to the installer.
     */
    private ArrayList<File> installFiles;

    private final UpdateHost installer;
    private PowerManager.WakeLock wakeLock = null;
    private PackageListInfo packageInfo = null;
    /**
     * The file for the package currently handled in prepareOtaInstall's loop; in maintenance space
     * it points at the moved copy once the rename succeeds.
     */
    private File patchFile = null;
    private PrefManager updateStateStore = null;

    public OtaInstallRunnable(Context context, Handler handler, CotaManager installer, boolean novib) {
        this.context = context;
        this.handler = handler;
        this.novib = novib;
        this.updateStateStore = new PrefManager(context, 1);
        this.installFiles = new ArrayList<File>();
        this.installer = installer;
    }

    // Puts system_vendor packages first and the first my_manifest package last
    private static ArrayList sortInstallFiles(ArrayList<File> installFiles) {
        // Example trace: [a, my_manifest_1, system_vendor_x, my_manifest_2, b] gives
        // [system_vendor_x, a] after three files, then my_manifest_2 and b are appended because a
        // manifest is already held, and my_manifest_1 comes last: [system_vendor_x, a,
        // my_manifest_2, b, my_manifest_1].
        ArrayList<File> sortedList = new ArrayList<File>();
        File myManifestFile = null;
        Iterator<File> iterator = installFiles.iterator();
        while (iterator.hasNext()) {
            File file = iterator.next();
            String name = file.getName();
            Logger.debugWithTag("OTAInstallRunnable", "ota install file : " + name);
            if (name.contains("system_vendor")) {
                // Each system_vendor file goes to index 0, so several of them come out in reverse
                // input order; a name containing both markers is also treated as system_vendor.
                sortedList.add(0, file);
            } else if (!name.contains("my_manifest") || myManifestFile != null) {
                sortedList.add(file);
            } else {
                myManifestFile = file;
            }
        }
        if (myManifestFile != null) {
            sortedList.add(myManifestFile);
        }
        return sortedList;
    }

    /**
     * Every result goes out as message 7002; the handler tells outcomes apart only by the "reason"
     * value in the bundle.
     */
    private void sendResultMessage(int i) {
        Handler handler = this.handler;
        Message obtainMessage = handler.obtainMessage(7002);
        Bundle bundle = new Bundle();
        bundle.putInt("reason", i);
        obtainMessage.setData(bundle);
        handler.sendMessage(obtainMessage);
    }

    /**
     * Returns true only if every path is non-empty, verifyPackages returns 0, each file exists,
     * and the recorded old version, when both versions are known, equals the current one. A false
     * return posts 7000 for an empty list, an empty path in the second loop, or a version
     * mismatch; 7001 for a missing file; and 7005 for an empty path in the first scan or a failed
     * verification. A null packageInfo returns false without posting anything.
     */
    private boolean prepareOtaInstall() {
        Logger.infoWithTag("OTAInstallRunnable", "ota start install!");
        if (this.packageInfo == null) {
            Logger.debugWithTag("OTAInstallRunnable", "get install info null!");
            return false;
        } else if (this.packageInfo.packageNames.size() <= 0) {
            Logger.debugWithTag("OTAInstallRunnable", "get install info exception!");
            sendResultMessage(7000);
            return false;
        } else {
            PackageListInfo packageListInfo = this.packageInfo;
            if (packageListInfo != null) {
                ArrayList packageSources = new ArrayList();
                boolean allPathsPresent;
                // The first pass stops at the first empty path; my_manifest sources are put at the
                // front of the list given to verifyPackages and all others keep their order.
                Iterator<String> iterator = packageListInfo.packagePaths.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        allPathsPresent = true;
                        break;
                    }
                    String next = iterator.next();
                    if (TextUtils.isEmpty(next)) {
                        Logger.errorWithTag("VerifyOTAPackageUtil", "verifyPackage: " + packageListInfo.packageNames + " not have pkg file.");
                        allPathsPresent = false;
                        break;
                    } else if (next.contains("my_manifest")) {
                        packageSources.add(0, new OtaPackageVerifier.PackageSource(next));
                    } else {
                        packageSources.add(new OtaPackageVerifier.PackageSource(next));
                    }
                }
                // Anything other than all paths present plus a result of 0 falls through to the
                // 7005 report below.
                if (allPathsPresent && OtaPackageVerifier.verifyPackages(context, packageSources, 40, false) == 0) {
                    // Index i reads both lists, so packagePaths must be at least as long as
                    // packageNames; a shorter list throws, and run() catches that as 7005 and
                    // deletes the OTA data.
                    for (int i = 0; i < this.packageInfo.packageNames.size(); i++) {
                        String packageName = packageInfo.packageNames.get(i);
                        String packagePath = packageInfo.packagePaths.get(i);
                        if (TextUtils.isEmpty(packagePath)) {
                            Logger.debugWithTag("OTAInstallRunnable", "get install info exception!");
                            sendResultMessage(7000);
                            return false;
                        }
                        this.patchFile = new File(packagePath);
                        // In maintenance space the file is moved into FileManager.getSilentDir();
                        // if renameTo fails the original path is kept and used for the rest of the
                        // checks.
                        if (OtaCommonUtil.isMaintenanceSpace()) {
                            File file = new File(FileManager.getSilentDir(), this.patchFile.getName());
                            if (!this.patchFile.renameTo(file)) {
                                Logger.debugWithTag("OTAInstallRunnable", "rename error");
                            } else {
                                this.patchFile = file;
                                file.getAbsolutePath();
                            }
                            Logger.debugWithTag("OTAInstallRunnable", "real path=" + this.patchFile.getAbsolutePath());
                        }
                        File patch = this.patchFile;
                        // Existence is checked after any move, so it tests the path that will
                        // actually be installed.
                        if (patch == null || !patch.exists()) {
                            Logger.infoWithTag("OTAInstallRunnable", packageName + ": ota patch file has been deleted");
                            sendResultMessage(7001);
                            return false;
                        }
                        // If either version string is null the comparison is skipped and the file
                        // is accepted.
                        String oldVersion = DefaultPrefStore.getInstance().getString("old_otaVersion");
                        String currentVersion = OtaCommonUtil.getOtaVersionString(context);
                        if (!(oldVersion == null || currentVersion == null)) {
                            // Each version is paired with its SHA-256 and the pairs go to
                            // Logger.logSanitized together with the raw message.
                            HashMap sanitizeMap = new HashMap();
                            sanitizeMap.put(oldVersion, OtaCommonUtil.getSha256OfString(oldVersion));
                            sanitizeMap.put(currentVersion, OtaCommonUtil.getSha256OfString(currentVersion));
                            Logger.logSanitized("OTAInstallRunnable", "recordOldVersion = " + oldVersion + " curVersion: " + currentVersion, sanitizeMap);
                            if (!oldVersion.equals(currentVersion)) {
                                Logger.infoWithTag("OTAInstallRunnable", " ota version not match!");
                                sendResultMessage(7000);
                                return false;
                            }
                        }
                        // Files added in earlier iterations stay in installFiles when a later
                        // package fails and false is returned.
                        this.installFiles.add(this.patchFile);
                    }
                    return true;
                }
            }
            // Reached when the first pass found an empty path or verifyPackages returned non-zero.
            sendResultMessage(7005);
            return false;
        }
    }

    @Override
    public final void run() {
        // The lock is acquired with no timeout and released in the finally block, which covers
        // every early return below.
        if (this.wakeLock == null) {
            this.wakeLock = ((PowerManager) this.context.getSystemService("power")).newWakeLock(536870913, "ota:OTAInstallRunnable");
            this.wakeLock.acquire();
        }
        try {
            this.packageInfo = DbHelper.getInstance().getUpdatePackageList();
            // On virtual A/B SAU, prepareOtaInstall is skipped, so installFiles is not filled and
            // the loaded packageInfo is not checked.
            if (!AbUpdateUtils.isVirtualAbSau() && !prepareOtaInstall()) {
                return;
            }
            PersistentPrefStore.getInstance().remove("ota_push_action_flags");
            PersistentPrefStore.getInstance().remove("ota_push_expect_version_code");
            Logger.debugWithTag("OTAInstallRunnable", "installMode = ota");
            this.updateStateStore.putString("ota_update_type", "ota");
            // Sorting happens before logging, so the logged order is the order handed to the
            // installer.
            this.installFiles = sortInstallFiles(this.installFiles);
            Iterator<File> iterator = this.installFiles.iterator();
            while (iterator.hasNext()) {
                File next = iterator.next();
                Logger.debugWithTag("OTAInstallRunnable", "ordered ota install file : " + next);
            }
            OtaCommonUtil.resetCornerMarksAndCard(this.context);
            OtaCommonUtil.setDownloadFlag(false, this.context);
            OtaCommonUtil.sleepBriefly();
            boolean novib = this.novib;
            // The slot switch goes ahead only if the last install user type is in
            // PresetLists.NestedLists.levelCodes; otherwise 7001 is posted. If switchSlotIfNeed
            // throws, run returns without posting any message.
            if (AbUpdateUtils.isVirtualAbSau()) {
                int userType = AbUpdateUtils.readLastInstallUserType(this.context);
                if (!PresetLists.NestedLists.levelCodes.contains(userType)) {
                    sendResultMessage(7001);
                    Logger.debugWithTag("OTAInstallRunnable", "installFlag is cleared,so cannot switchSlot");
                    return;
                }
                try {
                    AbUpdateManager.getInstance().switchSlotIfNeed();
                } catch (Exception e) {
                    Logger.debugWithTag("OTAInstallRunnable", "rebootToUpdate exception");
                    e.printStackTrace();
                    return;
                }
                // The install-ready report is sent only when getNetworkType returns non-zero.
                if (ConditionChecker.getNetworkType(context) != 0) {
                    OtaStrategy.reportInstallReadyToService(context);
                }
                DefaultPrefStore.getInstance().putInt(17, "update_state");
                Handler handler = this.handler;
                Message obtainMessage = handler.obtainMessage(7002);
                Bundle bundle = new Bundle();
                bundle.putInt("reason", 7002);
                obtainMessage.setData(bundle);
                // The 7002 reason 7002 message is delayed 10000 ms, so it is handled only if this
                // process is still running after the reboot request.
                handler.sendMessageDelayed(obtainMessage, 10000L);
                OtaStrategy.rebootToUpdate(this.context, novib);
                return;
            }
            // The non-A/B path reports readiness, runs the pre-install hooks and posts the same
            // delayed 7002 message as the A/B branch before dispatching.
            if (ConditionChecker.getNetworkType(this.context) != 0) {
                OtaStrategy.reportInstallReadyToService(this.context);
            }
            ((CotaManager) this.installer).onBeforeInstall();
            OpexPackageHelper.prepareInstall(this.context);
            DefaultPrefStore.getInstance().putInt(17, "update_state");
            Handler handler2 = this.handler;
            Message obtainMessage2 = handler2.obtainMessage(7002);
            Bundle bundle2 = new Bundle();
            bundle2.putInt("reason", 7002);
            obtainMessage2.setData(bundle2);
            handler2.sendMessageDelayed(obtainMessage2, 10000L);
            // Maintenance space takes priority over novib: it records the current elapsedRealtime
            // under Settings.Global "silent_reboot" before the special install. novib goes through
            // UpdateDispatcher with isUpdatePackage false, so each file becomes a
            // --special_update_package= line.
            if (OtaCommonUtil.isMaintenanceSpace()) {
                Settings.Global.putLong(this.context.getContentResolver(), "silent_reboot", SystemClock.elapsedRealtime());
                Logger.errorWithTag("OTAInstallRunnable", "Call-Install silence");
                OplusRecoverySystem.installOplusSauPackageSpecial(this.context, this.installFiles);
            } else if (novib) {
                Logger.errorWithTag("OTAInstallRunnable", "Call-Install novib");
                UpdateDispatcher.rebootToInstall(this.context, this.installFiles, "novib", false);
            } else {
                Logger.errorWithTag("OTAInstallRunnable", "Call-Install");
                OplusRecoverySystem.oplusInstallPackageList(this.context, this.installFiles);
            }
        } catch (Exception e) {
            // Any exception, including the index error from prepareOtaInstall, posts 7005 and
            // deletes all OTA data.
            Logger.infoWithTag("OTAInstallRunnable", "OTAInstallRunnable  exception:" + e.toString());
            e.printStackTrace();
            sendResultMessage(7005);
            OtaCommonUtil.deleteAllOtaData(this.context, true);
        } finally {
            // The field is cleared after release so a later run() acquires a new lock.
            if (this.wakeLock != null) {
                this.wakeLock.release();
                this.wakeLock = null;
            }
        }
    }
}
