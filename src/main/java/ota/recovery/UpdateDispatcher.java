/*
 * Reboots into recovery to install a list of package files by writing a command to the bootloader
 * control block through the "recovery" service. Each package becomes one prefixed line, followed
 * by optional --wipe_data, novib and --locale lines; dispatchUpdate only forwards its arguments.
 * Both static fields point at /cache/recovery/log, which is deleted before the command is written.
 */
package ota.recovery;

import android.content.Context;
import android.os.IRecoverySystem;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import ota.util.Logger;

public final class UpdateDispatcher {

    private static File cacheLogFile;
    private static final File recoveryLogFile;

    /**
     * Throws SecurityException unless the caller holds RECOVERY; a null list is only logged, with
     * no reboot. Example: canonical path /mnt/sdcard/a.zip, reason "novib", isUpdatePackage false,
     * locale en_US gives the command
     * "--special_update_package=/sdcard/a.zip\nnovib\n--locale=en_US\n\n".
     */
    public static void rebootToInstall(Context context, ArrayList<File> packageFileList, String rebootReason, boolean isUpdatePackage) throws IOException {
        context.enforceCallingOrSelfPermission("android.permission.RECOVERY", null);
        if (packageFileList == null) {
            Logger.errorWithTag("InstallPackageUtil", "installPackageForRecovery failed before reboot, packageFileList is null!!!");
        } else {
            cacheLogFile.delete();
            StringBuilder sb = new StringBuilder();
            boolean wipeData = false;
            String updatePrefix = isUpdatePackage ? "--update_package=" : "--special_update_package=";
            for (File packageFile : packageFileList) {
                // getCanonicalPath can throw IOException, which reaches the caller before anything
                // is written or rebooted.
                String path = packageFile.getCanonicalPath();
                if (path == null || !path.equals("/--wipe_data")) {
                    if (path != null && path.startsWith("/mnt")) {
                        // Drops the four characters "/mnt", so /mnt/sdcard/x becomes /sdcard/x.
                        path = path.substring(4);
                    }
                    Logger.warnWithTag("InstallPackageUtil", "!!! REBOOT TO INSTALL " + path + " !!!");
                    if (path != null) {
                        sb.append(updatePrefix + path).append("\n");
                    }
                } else {
                    // A "/--wipe_data" entry is not a package but requests a data wipe
                    wipeData = true;
                }
            }
            if (wipeData) {
                Logger.warnWithTag("InstallPackageUtil", "!!!WIPE DATA FOR OTA!!!");
                sb.append("--wipe_data").append("\n");
            }
            // The "novib" reason is both written as a command line and passed to reboot() below.
            if ("novib".equals(rebootReason)) {
                Logger.warnWithTag("InstallPackageUtil", "!!!NO VIB UPGRADE!!!");
                sb.append(rebootReason).append("\n");
            }
            String localeArg = "--locale=" + Locale.getDefault().toString();
            if (!TextUtils.isEmpty(localeArg)) {
                sb.append(localeArg).append("\n");
            }
            String[] bcbArgs = {sb.toString()};
            recoveryLogFile.delete();
            StringBuilder commandBuilder = new StringBuilder();
            String firstArg = bcbArgs[0];
            if (!TextUtils.isEmpty(firstArg)) {
                commandBuilder.append(firstArg).append("\n");
            }
            try {
                // A RemoteException is only printed, and the reboot below is still requested.
                IRecoverySystem.Stub.asInterface(ServiceManager.getService("recovery")).setupBcb(commandBuilder.toString());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            ((PowerManager) context.getSystemService("power")).reboot(rebootReason);
            // PowerManager.reboot does not return when it succeeds, so this throw is reached only
            // if the reboot did not happen.
            throw new IOException("Reboot failed (no permissions?)");
        }
    }

    /**
     * Same as rebootToInstall; the local-package install calls it under this name.
     */
    public static void dispatchUpdate(Context context, ArrayList<File> packageFileList, String rebootReason, boolean isUpdatePackage) throws IOException {
        rebootToInstall(context, packageFileList, rebootReason, isUpdatePackage);
    }

    static {
        File file = new File("/cache/recovery");
        recoveryLogFile = new File(file, "log");
        File file2 = new File("/cache/recovery");
        cacheLogFile = new File(file2, "log");
    }
}
