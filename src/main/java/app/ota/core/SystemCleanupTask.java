/*
 * Packages the update engine's logs for reporting, once per run of this Runnable. It empties the
 * vab_log folder and zips the update engine log folder into a timestamped archive inside it. On
 * success it opens the archive to all users and records its name and size. Otherwise it deletes
 * the folder again. In each path past the first existence check it sends a result code through
 * OtaReporter and clears report_log_to_eap.
 */
package app.ota.core;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import app.prefs.PersistentPrefStore;
import app.prefs.DefaultPrefStore;
import ota.report.OtaReporter;
import ota.util.LogMessageBuilder;
import ota.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SystemCleanupTask implements Runnable {
    private static final String TAG = "ZipVABLogRunnable";
    /**
     * Used only to pass to OtaReporter in run.
     */
    private Context context;

    public SystemCleanupTask(Context c) {
        context = c;
    }

    /**
     * delete file while exists
     *
     * @param fileOrDirectory file
     */
    private static void deleteRecursively(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            Logger.errorWithTag(TAG, fileOrDirectory.getName() + " file not exits");
            return;
        }

        if (fileOrDirectory.isFile()) {
            if (!fileOrDirectory.delete()) {
                Logger.errorWithTag(TAG, fileOrDirectory.getName() + " delete failed");
            }
        } else if (fileOrDirectory.isDirectory()) {
            File[] childFile = fileOrDirectory.listFiles();
            // listFiles gives null when the folder cannot be listed; that case is treated like an
            // empty folder and deletion is tried directly.
            if (childFile == null || childFile.length == 0) {
                if (!fileOrDirectory.delete()) {
                    Logger.errorWithTag(TAG, fileOrDirectory.getName() + " delete failed.");
                }
            } else {
                for (int i = 0; i < childFile.length; i++) {
                    deleteRecursively(childFile[i]);
                }
                if (!fileOrDirectory.delete()) {
                    Logger.errorWithTag(TAG, fileOrDirectory.getName() + " delete failed");
                }
            }
        }
    }

    /**
     * Adds a file or a whole tree to the open stream and returns false on the first failure, which
     * callers pass straight up. The root folder gets no entry of its own unless it is empty.
     */
    private static boolean zipFiles(File sourceFile, ZipOutputStream zipOutputStream) {
        try {
            Logger.debugWithTag(TAG, "start zipFiles : " + sourceFile.getName());
            if (sourceFile.isFile()) {
                Logger.debugWithTag(TAG, "is file : " + sourceFile.getName());
                // Entries use only the file name, so the tree is flattened: sub/b.log is stored as
                // b.log. Two same-named files in different subfolders give a duplicate entry,
                // which ZipOutputStream rejects with an exception, ending in false.
                ZipEntry zipEntry = new ZipEntry(sourceFile.getName());
                try (FileInputStream fileInputStream = new FileInputStream(sourceFile)) {
                    zipOutputStream.putNextEntry(zipEntry);
                    byte[] bytes = new byte[4096];
                    int length;
                    // 循环读取输入流的数据，并将其写入到ZIP输出流中
                    while ((length = fileInputStream.read(bytes)) != -1) {
                        zipOutputStream.write(bytes, 0, length);
                    }
                    zipOutputStream.closeEntry();
                }
            } else {
                File[] fileList = sourceFile.listFiles();
                Logger.debugWithTag(TAG, "zipFiles fileList");
                if (fileList != null) {
                    // An empty folder is kept as an entry with its bare name; a null listing adds
                    // nothing and still counts as success.
                    if (fileList.length <= 0) {
                        ZipEntry zipEntry = new ZipEntry(sourceFile.getName());
                        zipOutputStream.putNextEntry(zipEntry);
                        zipOutputStream.closeEntry();
                    }
                    for (File file : fileList) {
                        if (!zipFiles(file, zipOutputStream)) {
                            Logger.warnWithTag(TAG, "zipFiles error ,return");
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void run() {
        boolean reportResult = false;
        boolean fileScaleTooLarge = false;
        Logger.debugWithTag(TAG, "start report update_engine_log");
        String strVALogPath = "/data/persist_log/DCS/de/vab_log/";
        File VABLogFile = new File(strVALogPath);
        // A missing folder ends the run with no report and no change to report_log_to_eap.
        if (!VABLogFile.exists()) {
            Logger.debugWithTag(TAG, "vab_log create failed:" + VABLogFile.getPath());
            return;
        } else {
            // Old archives are cleared first. If mkdirs fails, opening the archive below throws
            // and the run reports -1.
            deleteRecursively(VABLogFile);
            VABLogFile.mkdirs();
        }
        File plogFile = new File("/data/misc/oplus_update_engine_log/");
        // Name shape: vabLog@<epoch millis>@<ro.build.version.ota>@<local time as
        // yyyy_MM_dd_HH_mm_ss>.zip.
        String ZipFileName = "vabLog" + "@" + System.currentTimeMillis() + "@" + SystemProperties.get("ro.build.version.ota") + "@" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(System.currentTimeMillis()) + ".zip";
        File zipFile = new File(strVALogPath, ZipFileName);
        File[] FileList = plogFile.listFiles();
        // With no source logs no archive is written and reportResult stays false, giving code -1.
        if (FileList != null && FileList.length > 0) {
            // try-with-resources closes the stream before the size check, so the measured length
            // includes the finished archive.
            try (java.util.zip.ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile))) {
                reportResult = zipFiles(plogFile, zipOutputStream);
            } catch (Exception e) {
                Logger.errorWithTag(TAG, "zip file error:" + e.toString());
                reportResult = false;
            }
        }

        // 104857600 is 100 × 1024 × 1024, so the limit is 100 MiB; a missing archive has length 0
        // and never trips it.
        if (zipFile.length() > 104857600L) {
            fileScaleTooLarge = true;
        }
        Context ctx = context;
        // 1: success, -1: zip failed, -2: zip too large, -3: chmod failed
        int resultCode = 1;
        if (reportResult && !fileScaleTooLarge) {

            PosixFilePermission[] perms = {PosixFilePermission.OWNER_READ,
                    PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE,
                    PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE,
                    PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.OTHERS_READ,
                    PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE};
            boolean ret = true;
            if (!zipFile.exists()) {
                ret = false;
                Logger.errorWithTag(TAG, "file " + zipFile.getName() + " not exists");
            } else {
                String sourcePathStr = zipFile.getAbsolutePath();
                if (TextUtils.isEmpty(sourcePathStr)) {
                    ret = false;
                    Logger.debugWithTag(TAG, "dir is empty!");
                } else {
                    File sourceFile = new File(sourcePathStr);
                    if (!sourceFile.exists()) {
                        Logger.debugWithTag(TAG, "file " + sourcePathStr + " not exists");
                        ret = false;
                    } else {
                        try {
                            Set<PosixFilePermission> set = new HashSet<PosixFilePermission>();
                            Path path = Paths.get(sourcePathStr);
                            // All nine bits give rw for owner, group and others with execute, i.e.
                            // mode 0777.
                            for (int i = 0; i < 9; i++) {
                                set.add(perms[i]);
                            }
                            Files.setPosixFilePermissions(path, set);
                            Logger.debugWithTag(TAG, "change permission success :" + sourcePathStr);
                        } catch (IOException e) {
                            ret = false;
                            Logger.debugWithTag(TAG, "change permission failed !");
                            e.printStackTrace();
                        }
                    }
                }
            }
            LogMessageBuilder.logBoolean("finish update vab log, chmod:", ret, TAG);

            // On a permission failure the whole folder, archive included, is deleted and the code
            // becomes -3.
            if (!ret) {
                deleteRecursively(VABLogFile);
                resultCode = -3;
            }
            // Recorded even after that deletion, when the archive's length then reads as 0.
            DefaultPrefStore.getInstance().putString("key_log_file_name", zipFile.getName());
            DefaultPrefStore.getInstance().putLong("key_zip_file_size", zipFile.length());
            // Called for success too; the code, 1 or -3 here, tells the outcome.
            OtaReporter.reportVabPayloadCopyFailed(resultCode, ctx);
            PersistentPrefStore.getInstance().putBoolean("report_log_to_eap", false);
        } else {
            Logger.debugWithTag(TAG, "zipFolder error delete log， reason:success:" + reportResult + "  limit:" + fileScaleTooLarge);
            // A failed zip gives -1 whatever its size; a good zip over the limit, say 150 MiB,
            // gives -2.
            if (reportResult) {
                if (fileScaleTooLarge) {
                    resultCode = -2;
                }
            } else {
                resultCode = -1;
            }

            OtaReporter.reportVabPayloadCopyFailed(resultCode, ctx);
            // Each failure path removes the folder after reporting, so no partial or oversized
            // archive is left.
            deleteRecursively(VABLogFile);
            PersistentPrefStore.getInstance().putBoolean("report_log_to_eap", false);
        }
    }
}
