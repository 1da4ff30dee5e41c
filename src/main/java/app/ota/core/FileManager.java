/*
 * Manages the OTA package directories on the data partition and checks downloaded files. The
 * directory getters build fixed paths under /data/ota_package/OTA and /data/sota_package and
 * create them when missing. renameOldFiles and deleteRenamedFiles work on one of those directories
 * as a two-step cleanup: the first marks each entry with a .old suffix, and the second later
 * deletes the marked entries. calculateMd5 and verifyOriginalPackage check a package file against
 * an expected digest and size, and getAvailableSize reports free space.
 */
package app.ota.core;

import android.annotation.SuppressLint;
import android.os.StatFs;

import app.download.StringBuildHelper;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import ota.AbUpdateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Description:下载相关文件管理
 */

public final class FileManager {
    /**
     * Debugging tag.
     */
    private static final String TAG = "FileManager";

    public static final int DEFAULT_MODE = 0;

    /**
     * 分隔符
     */
    private static final String SEPARATOR = File.separator;

    /**
     * The OTA base path; the download, local update and silent directories all sit under it.
     */
    private static String OTA_DIR = "/data/ota_package/OTA";

    private static String SOTA_DIR = "/data/sota_package";

    /**
     * Relative to the download directory, so the silent directory sits two levels below
     * .otaPackage.
     */
    private static String SILENT_DIR_NAME = ".SAU/zip";

    /**
     * 将对应目录下的文件追加 .old 后缀重命名，重命名失败则删除该文件
     *
     * @param filePath 目录标识：.localUpdatePackage、.app，其他值为下载目录
     */
    public static void renameOldFiles(String filePath) {
        Logger.info(TAG, "changeFileName");
        File dirFile;
        if (".localUpdatePackage".equals(filePath)) {
            dirFile = getLocalUpdateDir();
        } else if (".app".equals(filePath)) {
            dirFile = getSotaDir();
        } else {
            dirFile = getDownloadDir();
        }
        Logger.info(TAG, "changeFileName dirFile : " + dirFile);
        // The getters above create the directory when it is missing, so this exit is reached only
        // if that creation failed.
        if (!dirFile.exists()) {
            return;
        }
        int mIndex = 0;
        File[] files = dirFile.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // Example: a.zip becomes a.zip.old in the same directory; if renameTo fails, the entry is
        // deleted instead. An entry already ending in .old gains a second suffix, and
        // subdirectories are renamed the same way.
        while (files.length != 0 && mIndex < files.length) {
            String newName = StringBuildHelper.concatStrings(files[mIndex].getName(), ".old");
            File newNameFile = new File(StringBuildHelper.appendTwoStrings(new StringBuilder().append(dirFile), File.separator, newName));
            boolean renameResult = files[mIndex].renameTo(newNameFile);
            Logger.info(TAG, "changeFileName renameTo : " + renameResult);
            if (!renameResult) {
                files[mIndex].delete();
                Logger.info(TAG, "changeFileName rename fail delete ");
            }
            mIndex++;
        }
    }

    /**
     * Deletes depth first: each child is removed before its directory, because File.delete fails
     * on a non-empty directory. A directory whose listing is null is treated as empty, and
     * failures are logged while the walk continues.
     */
    public static void deleteRecursively(File file) {
        if (!file.exists()) {
            Logger.warn(TAG, file.getName() + " not exist");
            return;
        }

        if (file.isFile()) {
            boolean isDeleted = file.delete();
            if (!isDeleted) {
                Logger.warn(TAG, file.getName() + " delete failed");
            }
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                boolean isDeleted = file.delete();
                if (!isDeleted) {
                    Logger.warn(TAG, file.getName() + " delete failed");
                }
                return;
            }

            for (int i = 0; i < files.length; i = i + 1) {
                deleteRecursively(files[i]);
            }

            boolean isDeleted = file.delete();
            if (!isDeleted) {
                Logger.warn(TAG, file.getName() + " delete failed");
            }
        }
    }

    /**
     * 删除对应目录下重命名过的（.old）文件
     *
     * @param filePath 目录标识：.localUpdatePackage、.app，其他值为下载目录
     */
    public static void deleteRenamedFiles(String filePath) {
        Logger.info(TAG, "deleteRenamedFile");
        File dirFile;
        if (".localUpdatePackage".equals(filePath)) {
            dirFile = getLocalUpdateDir();
        } else if (".app".equals(filePath)) {
            dirFile = getSotaDir();
        } else {
            dirFile = getDownloadDir();
        }
        Logger.info(TAG, "deleteRenamedFile dirFile : " + dirFile);
        if (!dirFile.exists()) {
            return;
        }
        int mIndex = 0;
        File[] files = dirFile.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        File targetFile;
        while (files.length != 0 && mIndex < files.length) {
            // Matches ".old" anywhere in the name, not only as a suffix, so a.zip.old and
            // a.zip.old.old are both deleted; a matching subdirectory goes only if it is empty,
            // since plain File.delete is used.
            if (files[mIndex].getName().contains(".old") &&
                    files[mIndex].exists()) {
                targetFile = files[mIndex];
                targetFile.delete();
                Logger.info(TAG, "deleteRenamedFile  success!");
            }
            mIndex++;
        }
    }

    /**
     * 获得所存储文件的可用存储空间，获取存储空间的大小
     *
     * @param path 目标路径
     * @return long 可用空间
     */
    public static long getAvailableSize(String path) {
        long blockSize;
        int availableBlocks;
        try {
            StatFs statFs = new StatFs(path);
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
        } catch (Exception e) {
            Logger.warn(TAG, "getAvailableSize error" + e.toString());
            return 0;
        }
        // blockSize is a long, so the product is computed in long; for example, 4096-byte blocks
        // times 500000 free blocks gives 2048000000 bytes. Any StatFs failure returns 0.
        return blockSize * availableBlocks;
    }

    /**
     * 获取下载目录，不存在时创建
     *
     * @return File 下载目录
     */
    public static File getDownloadDir() {
        // Resolves to /data/ota_package/OTA/.otaPackage; getOtaBaseDir creates the base first, and
        // full permissions are applied after mkdirs whether or not it succeeded.
        File downloadDir = new File(StringBuildHelper.appendTwoStrings(StringBuildHelper.newBuilderWith(getOtaBaseDir()), SEPARATOR, ".otaPackage"));

        if (!downloadDir.exists()) {
            boolean isMkdirs = downloadDir.mkdirs();
            AbUpdateUtils.setFilePermissionsFull(downloadDir);
            if (!isMkdirs) {
                Logger.warn(TAG, "download dir mkdirs failed!");
            }
        }
        return downloadDir;
    }

    /**
     * 获取 OTA 根目录路径
     *
     * @return String OTA 根目录
     */
    public static String getOtaDir() {
        return getOtaBaseDir();
    }

    /**
     * 获取本地升级路径
     *
     * @return File 本地升级目录
     */
    public static File getLocalUpdateDir() {
        // Same pattern as getDownloadDir, resolving to /data/ota_package/OTA/.localUpdatePackage.
        File localDir = new File(StringBuildHelper.appendTwoStrings(StringBuildHelper.newBuilderWith(getOtaBaseDir()), SEPARATOR, ".localUpdatePackage"));

        if (!localDir.exists()) {
            boolean isMkdirs = localDir.mkdirs();
            AbUpdateUtils.setFilePermissionsFull(localDir);
            if (!isMkdirs) {
                Logger.warn(TAG, "localUpdate dir mkdirs failed!");
            }
        }
        return localDir;
    }

    /**
     * 获取下载目录路径，不存在时创建
     *
     * @return String 下载目录的绝对路径
     */
    public static String getDownloadDirPath() {
        // Builds the same .otaPackage path as getDownloadDir, but from OTA_DIR directly without
        // getOtaBaseDir, so the base gets no permission call here; mkdirs still creates it as a
        // parent.
        File downloadDir = new File(StringBuildHelper.appendTwoStrings(new StringBuilder().append(OTA_DIR), SEPARATOR, ".otaPackage"));

        if (!downloadDir.exists()) {
            boolean isMkdirs = downloadDir.mkdirs();
            AbUpdateUtils.setFilePermissionsFull(downloadDir);
            if (!isMkdirs) {
                Logger.warn(TAG, "download dir mkdirs failed!");
            }
        }
        return downloadDir.getAbsolutePath();
    }

    /**
     * 获取静默升级路径目录
     *
     * @return File 静默升级目录
     */
    public static File getSilentDir() {
        // Unlike the other OTA getters, no permission call is made on the directories created
        // here.
        File dir = new File(getDownloadDir(), SILENT_DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.debug(TAG, "silent dir mkdirs failed!");
        }
        return dir;
    }

    /**
     * Creates /data/sota_package and then its .app child, each only when missing and with no
     * permission call.
     */
    public static File getSotaDir() {
        File baseDir = new File(SOTA_DIR);
        if (!baseDir.exists() && !baseDir.mkdirs()) {
            Logger.warn(TAG, "sota download dir mkdirs failed!");
        }
        File dir = new File(StringBuildHelper.appendTwoStrings(StringBuildHelper.newBuilderWith(SOTA_DIR), SEPARATOR, ".app"));
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.warn(TAG, "sota download dir mkdirs failed!");
        }
        return dir;
    }

    /**
     * Returns the constant path even when mkdirs failed, so callers may get a path that does not
     * exist.
     */
    public static String getOtaBaseDir() {
        File downloadDir = new File(OTA_DIR);
        if (!downloadDir.exists()) {
            boolean isMkdirs = downloadDir.mkdirs();
            AbUpdateUtils.setFilePermissionsFull(downloadDir);
            if (!isMkdirs) {
                Logger.warn(TAG, "download dir mkdirs failed!");
            }
        }
        return OTA_DIR;
    }

    @SuppressLint("Security")
    public static String calculateMd5(File file) {
        // Try-with-resources closes the stream on every exit, including the exception path that
        // returns null.
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            MessageDigest messageDigest = MessageDigest.getInstance("md5");

            int len;
            while ((len = fileInputStream.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, len);
            }
            byte[] secretBytes = messageDigest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte aByte : secretBytes) {
                // Masking with 0xff turns a signed byte into 0–255, and single digits get a
                // leading zero; for example, byte -1 gives ff and byte 10 gives 0a, so the 16-byte
                // MD5 yields 32 hex characters.
                int resultInt = aByte & 0xff;
                String temp = Integer.toHexString(resultInt);
                if (temp.length() == 1) {
                    stringBuilder.append("0").append(temp);
                } else {
                    stringBuilder.append(temp);
                }
            }
            return stringBuilder.toString().toLowerCase(Locale.getDefault());
        } catch (Exception e) {
            Logger.error(TAG, "md5 got Exception", e);
        }

        return null;
    }

    /**
     * Check if the original full package is ok by md5 and size.
     *
     * @param localFilePath local path of full package
     * @param packageMd5    package's md5, from database
     * @param packageSize   package's size, from database
     * @return true if it is ok
     */
    public static boolean verifyOriginalPackage(String localFilePath, String packageMd5, long packageSize) {
        File originalPkg = new File(localFilePath);

        if (!originalPkg.exists()) {
            Logger.warn(TAG, "original File not exist!!");
        }

        // A missing file is only logged above; calculateMd5 then fails to open it and returns
        // null, so the method returns false.
        String md5 = calculateMd5(originalPkg);

        if (md5 == null) {
            return false;
        }
        // The comparison ignores case, so an upper-case stored digest matches; a null packageMd5
        // never matches.
        if (!md5.equalsIgnoreCase(packageMd5)) {
            Logger.warn(TAG, "verifyOriginalPackage md5 failed");
            return false;
        }

        // The size is checked only after the digest has matched.
        if (originalPkg.length() != packageSize) {
            Logger.warn(TAG, LogMessageBuilder.start("verifyOriginalPackage size failed, database size = ", packageSize, " file size = ")
                    .append(originalPkg.length()).toString());
            return false;
        }
        return true;
    }

}
