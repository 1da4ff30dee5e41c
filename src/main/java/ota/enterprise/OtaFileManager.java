/*
 * Manages the enterprise package directory ".otapackage" under otaRootDir. deleteOldOtaFile
 * removes that directory recursively and then resets the last-install flag through AbUpdateUtils.
 * getDownloadDir returns the directory's path, creating it if needed.
 */
package ota.enterprise;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

import ota.util.Logger;
import ota.AbUpdateUtils;

public final class OtaFileManager {
    private static final String TAG = "FileManager";
    public static final String fileSeparator = File.separator;
    /**
     * Public and not final; both methods below read it at call time, so reassigning it moves the
     * directory they use.
     */
    public static String otaRootDir = "/data/ota_package/otaenterprise";

    /**
     * Depth-first: children are removed before their directory, since a directory must be empty to
     * delete. Failures are only logged. A child that cannot be removed makes the parent's delete
     * fail and log as well.
     */
    public static void deleteRecursively(File file) {
        if (!file.exists()) {
            Logger.w(TAG, file.getName() + " not exist");
            return;
        }
        int i = 0;
        if (file.isFile()) {
            if (!file.delete()) {
                Logger.w(TAG, file.getName() + " delete failed");
                return;
            }
            return;
        }
        if (file.isDirectory()) {
            File[] contentFiles = file.listFiles();
            // A null listing (unreadable directory) is handled like an empty one, with a direct
            // delete attempt.
            if (contentFiles != null && contentFiles.length != 0) {
                while (true) {
                    int current = i;
                    if (current >= contentFiles.length) {
                        break;
                    }
                    deleteRecursively(contentFiles[current]);
                    i = current + 1;
                }
                if (!file.delete()) {
                    Logger.w(TAG, file.getName() + " delete failed");
                    return;
                }
                return;
            } else if (!file.delete()) {
                Logger.w(TAG, file.getName() + " delete failed");
                return;
            } else {
                return;
            }
        }
    }

    public static void deleteOldOtaFile(Context context) {
        Logger.d(TAG, "delete old OTA File!");
        deleteRecursively(new File(otaRootDir + fileSeparator + ".otapackage"));
        // The flag is reset even if the delete above failed, because deleteRecursively reports
        // nothing back.
        AbUpdateUtils.resetLastInstallFlag(context, Arrays.asList(new Integer[]{100}));
    }

    /**
     * The path is returned even when mkdirs fails, so the caller cannot assume the directory
     * exists.
     */
    public static String getDownloadDir() {
        File file = new File(otaRootDir + fileSeparator + ".otapackage");
        String filePath = file.getAbsolutePath();
        if (!file.exists() && !file.mkdirs()) {
            Logger.w(TAG, "download dir mkdirs failed ,file = " + file.getAbsolutePath());
        }
        return filePath;
    }
}
