/*
 * Static helpers for A/B system updates. They store the installer user type in the Settings.Global
 * key vab_update_user_type, count streaming-update failures in DefaultPrefStore, and read text
 * lines from zip entries such as the package metadata. They also query or set system properties
 * for merge state and a global dialog flag. readZipEntryLines and readMetadataLines return line
 * lists of the kind toKeyValueMap accepts, and parseStreamingProperty builds an UpdatePropertyInfo
 * from a PackageListInfo. recordStreamingUpdateFailure, canRetryStreamingUpdate and
 * resetStreamingUpdateFailedCount share one stored counter.
 */
package ota;

import app.download.StringBuildHelper;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;

import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import app.ota.core.ServerConfig;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.db.PackageListInfo;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import ota.strategy.OtaStrategy;
import ziputil.ZipPreparer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class AbUpdateUtils {

    private static final String TAG = "ABUpdateUtils";

    /**
     * Preference key for the running count of failed streaming updates:
     * recordStreamingUpdateFailure increments it, resetStreamingUpdateFailedCount sets it to zero,
     * and canRetryStreamingUpdate compares it with the limit.
     */
    private static final String STREAMING_UPDATE_FAILED_COUNTS = "streaming_update_failed_counts";
    /**
     * With the limit of 5, a stored count of 4 still allows a retry, while the fifth failure
     * (count 5) blocks retries and sets the full-query flags.
     */
    private static final int DEFAULT_STREAMING_MAX_RETRY_COUNTS = 5;

    /**
     * Public and mutable, so callers can change the list after the static initializer fills it.
     */
    public static final ArrayList<Integer> updateEngineUsers = new ArrayList<>();
    
    static {
        updateEngineUsers.add(Integer.valueOf(2));
        updateEngineUsers.add(Integer.valueOf(3));
        updateEngineUsers.add(Integer.valueOf(4));
        updateEngineUsers.add(Integer.valueOf(5));
        updateEngineUsers.add(Integer.valueOf(11));
    }

    /*
     * Counts a failed streaming update; after too many failures a full package query is requested.
     */
    public static void recordStreamingUpdateFailure(){
        // A missing key reads as 0, so the first failure stores 1.
        int failedCounts = DefaultPrefStore.getInstance().getIntOrDefault(0, STREAMING_UPDATE_FAILED_COUNTS) + 1;
        DefaultPrefStore.getInstance().putInt2(failedCounts, STREAMING_UPDATE_FAILED_COUNTS);
        Logger.d(TAG, "addStreamingUpdateFailedCounts: 1, failedCounts: " + failedCounts + ", queryFullPackage" + true);
        // The counter keeps growing past the limit until reset, so every later failure sets both
        // flags again.
        if (failedCounts >= DEFAULT_STREAMING_MAX_RETRY_COUNTS) {
            PersistentPrefStore.getInstance().putBoolean2("last_install_failed", true);
            DefaultPrefStore.getInstance().putBoolean2("clear_data_query_again", true);
        }
    }

    /**
     * Only reads the counter and never changes it; a count of 5 or more gives false.
     */
    public static boolean canRetryStreamingUpdate(){
        int failedCounts = DefaultPrefStore.getInstance().getIntOrDefault(0, STREAMING_UPDATE_FAILED_COUNTS);
        Logger.d(TAG, "failedCounts: " + failedCounts + "/" + DEFAULT_STREAMING_MAX_RETRY_COUNTS);
        return failedCounts < DEFAULT_STREAMING_MAX_RETRY_COUNTS;
    }

    /**
     * Grants read, write and execute to owner, group and others (mode 777). A missing file returns
     * false without any change; otherwise the result of OtaCommonUtil.setFilePermissions is
     * returned.
     */
    public static boolean setFilePermissionsFull(File file){
        PosixFilePermission fullPermission[] = new PosixFilePermission[]{
                PosixFilePermission.OWNER_READ,
                PosixFilePermission.OWNER_WRITE,
                PosixFilePermission.OWNER_EXECUTE,
                PosixFilePermission.GROUP_READ,
                PosixFilePermission.GROUP_WRITE,
                PosixFilePermission.GROUP_EXECUTE,
                PosixFilePermission.OTHERS_READ,
                PosixFilePermission.OTHERS_WRITE,
                PosixFilePermission.OTHERS_EXECUTE
        };
        if (!file.exists()) {
            Logger.d(TAG, "file " + file.getName() + " not exists");
            return false;
        }
        return OtaCommonUtil.setFilePermissions(file.getAbsolutePath(), fullPermission);
    }

    /**
     * Gives owner and group full read, write and execute but others only read (mode 774). A
     * missing file is logged and skipped, and no result is reported either way.
     */
    public static void setFilePermissions(File file) {
        PosixFilePermission onlyReadPermission[] = new PosixFilePermission[]{
                PosixFilePermission.OWNER_READ,
                PosixFilePermission.OWNER_WRITE,
                PosixFilePermission.OWNER_EXECUTE,
                PosixFilePermission.GROUP_READ,
                PosixFilePermission.GROUP_WRITE,
                PosixFilePermission.GROUP_EXECUTE,
                PosixFilePermission.OTHERS_READ
        };
        if (!file.exists()) {
            Logger.d(TAG, "file " + file.getName() + " not exists");
            return;
        }
        OtaCommonUtil.setFilePermissions(file.getAbsolutePath(), onlyReadPermission);
    }

    /**
     * Acts only on virtual A/B devices and only when the stored user type is in
     * PresetLists.NestedLists.levelCodes. It then resets the stored type to 0 through
     * resetLastInstallFlag and, if asked, clears the update engine unless a merge is in progress.
     */
    public static void clearInstallRecord(Context context, final boolean needCancelAndReset) {
        if (isVirtualAbEnabled()) {
            int updateEngineUser = readLastInstallUserType(context);
            Logger.important(TAG, "clearInstallRecord updateEngineUser= " + updateEngineUser + " ,needCancelAndReset = " + needCancelAndReset);
            if (PresetLists.NestedLists.levelCodes.contains(updateEngineUser)) {
                resetLastInstallFlag(context, PresetLists.NestedLists.levelCodes);
                if (needCancelAndReset) {
                    // The merge check and clearUpdateEngine run on a new thread, so this method
                    // returns before they finish and reports no outcome.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean merging = isMerging();
                            if (!merging) {
                                AbUpdateManager.getInstance().clearUpdateEngine();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Writes 0 only when the currently stored value is in the given list. For example, a stored 3
     * with the list [2, 3] becomes 0, while a stored 7 stays. A null list is logged and ignored.
     */
    public static void resetLastInstallFlag(Context context, List<Integer> updateEngineUser) {
        if (updateEngineUser == null) {
            Logger.error(TAG, "resetLastInstallFlag error: updateEngineUser == null");
            return;
        }
        int lastInstallFlag = readLastInstallUserType(context);
        Logger.d(TAG, "resetLastInstallFlag lastUpdateEngineUser = " + lastInstallFlag + ", updateEngineUser = " + updateEngineUser);
        if (updateEngineUser.contains(Integer.valueOf(lastInstallFlag))) {
            Settings.Global.putInt(context.getContentResolver(), "vab_update_user_type", 0);
        }
    }

    /**
     * Returns an array sized to the list, and an empty list gives a new empty array. A null list
     * throws NullPointerException at the size call.
     */
    public static String[] toStringArray(ArrayList<String> files) {
        if (files.size() < 1) {
            return new String[0];
        }
        String[] strArr = (String[]) files.toArray(new String[files.size()]);
        return strArr;
    }

    /**
     * Returns 0 when the requested user equals the stored one and 1 when it is larger. A smaller
     * request gives 1 only in the two cases below; every other case gives -1. Example: stored 5
     * and requested 3, neither in levelCodes and stored not 80, gives -1.
     */
    public static int compareUpdateEngineUser(int updateEngineUser, Context context) {
        int lastInstallFlag = readLastInstallUserType(context);
        String isSAUGlobalRebootDialogPopup = "";
        if (updateEngineUser == lastInstallFlag) {
            return 0;
        }
        if (updateEngineUser > lastInstallFlag) {
            return 1;
        }
        // When both codes are levelCodes members, the smaller-number rule is overridden and the
        // result is 1.
        if (PresetLists.NestedLists.levelCodes.contains(Integer.valueOf(lastInstallFlag)) && PresetLists.NestedLists.levelCodes.contains(Integer.valueOf(updateEngineUser))) {
            Logger.error(TAG, "UpdateEngineUser");
            return 1;
        }
        // The reboot-dialog property is read only in this branch. An empty value gives 1, and a
        // non-empty one falls through to -1.
        if (80 == lastInstallFlag && !PresetLists.mixedCodes.contains(AbUpdateManager.getInstance().getEngineState())) {
            isSAUGlobalRebootDialogPopup = SystemProperties.get("oplus.vab.update.dialog.reboot", "");
            Logger.d(TAG, "isSAUGlobalRebootDialogPopup = " + isSAUGlobalRebootDialogPopup);
            if (TextUtils.isEmpty(isSAUGlobalRebootDialogPopup)) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Only the first entry of each list in packageListInfo is used. An empty
     * streamingProperties, streamingStrProperties or urls list ends in null or an
     * exception, not a partial result.
     */
    public static UpdatePropertyInfo parseStreamingProperty(PackageListInfo packageListInfo, String componentName) {
        if (packageListInfo == null) {
            Logger.error(TAG, "mPackageListInfo is null");
            return null;
        }
        Logger.d(TAG, "componentName: " + componentName);
        // The first property string must contain componentName, otherwise the result is null. It
        // is a comma-separated list, and the first item that starts with componentName is used.
        String streamingUpdateProperty = packageListInfo.streamingProperties.get(0);
        if (!streamingUpdateProperty.contains(componentName)) {
            Logger.error(TAG, "ota_streaming_property_files params is error : " + streamingUpdateProperty);
            return null;
        }
        String[] fullProperty = streamingUpdateProperty.split(",");
        String streamingProperty = "";
        int length = fullProperty.length;
        // If the name occurs only inside an item but starts none of them, streamingProperty stays
        // empty and the length check below returns null.
        for (int i = 0; i < length; i++) {
            String property = fullProperty[i];
            if (property.startsWith(componentName)) {
                streamingProperty = property;
                break;
            }
        }
        // Items have the form name:offset:length. For example, comp:1234:5678 gives offset 1234
        // and length 5678. Fields after the third are ignored, and a non-numeric offset or length
        // throws NumberFormatException.
        String[] propertyInfo = streamingProperty.split(":");
        if (propertyInfo.length < 3) {
            Logger.error(TAG, componentName + " params is error");
            return null;
        }
        long offset = Long.parseLong(propertyInfo[1]);
        long length2 = Long.parseLong(propertyInfo[2]);
        // The first string-property entry is split on the literal marker %strProSep% into a set,
        // so duplicate entries collapse into one.
        String[] strProperty = packageListInfo.streamingStrProperties.get(0).split("%strProSep%");
        ArraySet<String> stringArraySet = new ArraySet<>(strProperty);
        // The first url becomes fileName and the first activeUrl becomes filePath. If either list
        // is empty, the result is null.
        ArrayList<String> fileNames = packageListInfo.urls;
        if (fileNames.size() > 0) {
            ArrayList<String> filePaths = packageListInfo.activeUrls;
            if (filePaths.size() > 0) {
                return new UpdatePropertyInfo(fileNames.get(0), filePaths.get(0), offset, length2, stringArraySet);
            }
        }
        Logger.error(TAG, " UpdatePackageListInfo is error");
        return null;
    }

    /**
     * Returns the lines of the entry named strFileName, or an empty list when no entry matches.
     * Returns null when the file is null or missing, or when an IOException that is not a
     * ZipException occurs. ZipPreparer.prepare runs before each attempt to open the archive.
     */
    public static ArrayList readZipEntryLines(File updateFile, String strFileName) {
        ArrayList<String> entryContentList;
        Logger.d(TAG, "getZipFileContent enter");
        ZipInputStream inputStream = null;
        ZipFile zipFile = null;
        if (updateFile == null || !updateFile.exists()) {
            Logger.d(TAG, "File not exists");
            return null;
        }
        try {
            try {
                ZipPreparer.prepare();
                // ZipFile reads the central directory and gives random access to each entry's
                // stream.
                zipFile = new ZipFile(updateFile);
                Enumeration<?> e = zipFile.entries();
                entryContentList = new ArrayList<>();
                while (e.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) e.nextElement();
                    if (entry.getName().equals(strFileName)) {
                        // Closing the Scanner also closes the entry stream. The loop stops at the
                        // first matching name, so later entries with the same name are ignored.
                        Scanner entryScan = new Scanner(zipFile.getInputStream(entry));
                        while (entryScan.hasNextLine()) {
                            String line = entryScan.nextLine();
                            Logger.d(TAG, "getZipFileContent line = " + line);
                            entryContentList.add(line);
                        }
                        entryScan.close();
                        break;
                    }
                }
                Logger.d(TAG, "getZipFileContent end ");
            } catch (ZipException e2) {
                e2.printStackTrace();
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                // The archive could not be opened as a ZipFile, so read it sequentially instead
                Logger.d(TAG, "getZipFileContent2 start ");
                // The fallback result holds the matching lines. It is empty when no entry matches,
                // and after an IOException it keeps whatever lines were read before, since the
                // exception is only printed.
                ArrayList<String> streamContentList = new ArrayList<>();
                try {
                    ZipPreparer.prepare();
                    inputStream = new ZipInputStream(new FileInputStream(updateFile));
                    while (true) {
                        ZipEntry nextEntry = inputStream.getNextEntry();
                        if (nextEntry == null) {
                            break;
                        } else if (strFileName.equals(nextEntry.getName())) {
                            // The ZipInputStream reports end of input at the end of the current
                            // entry, so the Scanner collects only that entry's lines.
                            Scanner entryScan = new Scanner(inputStream);
                            while (entryScan.hasNextLine()) {
                                String line = entryScan.nextLine();
                                Logger.d(TAG, "getZipFileContent2 line = " + line);
                                streamContentList.add(line);
                            }
                            entryScan.close();
                            break;
                        }
                    }
                } catch (IOException e7) {
                    e7.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e8) {
                            e8.printStackTrace();
                        }
                    }
                }
                Logger.d(TAG, "getZipFileContent2 end ");
                // Returning here still runs the outer finally; closing a ZipFile a second time has
                // no effect.
                return streamContentList;
            } catch (IOException e4) {
                e4.printStackTrace();
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
                return null;
            }
            // Reached only when the ZipFile pass succeeded without an exception.
            return entryContentList;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
            }
        }
    }

    /**
     * Scans a zip stream for META-INF/com/android/metadata and returns its lines. The result is
     * empty when the entry is absent and may be partial after an IOException. Once the
     * ZipInputStream is created, the finally block closes it and with it the caller's stream.
     */
    public static ArrayList readMetadataLines(InputStream stream) {
        ArrayList<String> entryContentList = new ArrayList<>();
        ZipInputStream zipInputStream = null;
        try {
            ZipPreparer.prepare();
            zipInputStream = new ZipInputStream(stream);
            while (true) {
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (zipEntry == null) {
                    break;
                } else if ("META-INF/com/android/metadata".equals(zipEntry.getName())) {
                    Scanner entryScan = new Scanner(zipInputStream);
                    while (entryScan.hasNextLine()) {
                        String line = entryScan.nextLine();
                        Logger.d(TAG, "getZipFileContentInputStream line = " + line);
                        entryContentList.add(line);
                    }
                    entryScan.close();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return entryContentList;
    }

    /**
     * Defaults to false when the ro.virtual_ab.enabled property is unset.
     */
    public static boolean isVirtualAbEnabled() {
        return SystemProperties.getBoolean("ro.virtual_ab.enabled", false);
    }

    /**
     * True only when the verify-result property is non-empty and lacks the substring merge_verify.
     * So an unset property and merge_verify_start both give false.
     */
    public static boolean isMergeVerified() {
        String verifyResult = SystemProperties.get("persist.vendor.oplus.verify_result");
        Logger.i(TAG, "check merged: persist.vendor.oplus.verify_result = " + verifyResult);
        if (TextUtils.isEmpty(verifyResult) || verifyResult.contains("merge_verify")) {
            return false;
        }
        return true;
    }

    /**
     * Matches the shared dialog property against ota, ignoring case. isSauGlobalDialogPopup checks
     * the same property for sau, so at most one of the two is true for a given value.
     */
    public static boolean isOtaGlobalDialogPopup() {
        String isOTAGlobalDialogPopup = SystemProperties.get("oplus.vab.update.dialog", "");
        Logger.d(TAG, "isOTAGlobalDialogPopup = " + isOTAGlobalDialogPopup);
        if(isOTAGlobalDialogPopup.equalsIgnoreCase("ota")){
            return true;
        }
        return false;
    }

    public static boolean isSauGlobalDialogPopup() {
        String isSAUGlobalDialogPopup = SystemProperties.get("oplus.vab.update.dialog", "");
        Logger.d(TAG, "isSAUGlobalDialogPopup = " + isSAUGlobalDialogPopup);
        if(isSAUGlobalDialogPopup.equalsIgnoreCase("sau")){
            return true;
        }
        return false;
    }


    /**
     * For a given value of ServerConfig.abStreamingEnabled, a virtual A/B device makes exactly one
     * of this method and isVirtualAbSau true, and any other device makes both false.
     */
    public static boolean isVirtualAbOnly() {
        if (ServerConfig.abStreamingEnabled) {
            return false;
        } else if (isVirtualAbEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isVirtualAbSau() {
        if (!ServerConfig.abStreamingEnabled) {
            return false;
        } else if (isVirtualAbEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A merge counts as in progress when the update-status property equals Merging or the
     * verify-result property equals merge_verify_start, both ignoring case. clearInstallRecord
     * uses this to skip clearing the update engine.
     */
    public static boolean isMerging() {
        String updateStatus = SystemProperties.get("persist.vendor.oplus.update_status");
        String verifyResult = SystemProperties.get("persist.vendor.oplus.verify_result");
        Logger.i(TAG, "persist.vendor.oplus.update_status = " + updateStatus);
        Logger.i(TAG, "persist.vendor.oplus.verify_result = " + verifyResult);
        return "Merging".equalsIgnoreCase(updateStatus) || "merge_verify_start".equalsIgnoreCase(verifyResult);
    }

    /**
     * Splits each line at its first '='. For example, a=b=c gives key a and value b=c. A line
     * without '=' is dropped, a later duplicate key overwrites the earlier one, and a null list
     * gives null.
     */
    public static HashMap toKeyValueMap(List<String> lines) {
        if (lines == null) {
            return null;
        }
        HashMap result = new HashMap();
        for (String line : lines) {
            if (line.contains("=")) {
                int equal = line.indexOf("=");
                result.put(line.substring(0, equal), line.substring(equal + 1));
            }
        }
        return result;
    }

    /**
     * Read by clearInstallRecord, resetLastInstallFlag and compareUpdateEngineUser. Returns 0 when
     * the key is unset, which is also the value resetLastInstallFlag writes.
     */
    public static int readLastInstallUserType(Context context) {
        int updateEngineUser = Settings.Global.getInt(context.getContentResolver(), "vab_update_user_type", 0);
        LogMessageBuilder.logInt("readLastInstallFlag: ", updateEngineUser, TAG);
        return updateEngineUser;
    }

    /**
     * If switchSlotIfNeed throws, the method returns and no reboot is attempted. Otherwise it sets
     * update_state to 13, resets the corner marks and card, calls sleepBriefly and then
     * OtaStrategy.rebootToUpdate. Any exception in these steps is only printed.
     */
    public static void rebootToUpdate(Context context, boolean currentZip) {
        try {
            AbUpdateManager.getInstance().switchSlotIfNeed();
        } catch (Exception e) {
            Logger.d(TAG, "rebootToUpdate exception");
            e.printStackTrace();
            return;
        }
        try {
            DefaultPrefStore.getInstance().putInt2(13, "update_state");
            OtaCommonUtil.resetCornerMarksAndCard(context);
            OtaCommonUtil.sleepBriefly();
            OtaStrategy.rebootToUpdate(context, currentZip);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static void resetStreamingUpdateFailedCount(){
        DefaultPrefStore.getInstance().putInt2(0, STREAMING_UPDATE_FAILED_COUNTS);
    }

    /**
     * On devices without virtual A/B the property is left unchanged. Otherwise it is set to ota or
     * cleared to an empty string, which both popup checks read as false.
     */
    public static void setOtaGlobalDialogPopup(boolean isGlobalDialogPopup) {
        Logger.d(TAG, "setOTAGlobalDialogPopup = " + isGlobalDialogPopup);
        if (!isVirtualAbEnabled()) {
            Logger.d(TAG, "is not Support AB Update ,ota do not set dialog popup");
        } else if (isGlobalDialogPopup) {
            SystemProperties.set("oplus.vab.update.dialog", "ota");
        } else {
            SystemProperties.set("oplus.vab.update.dialog", "");
        }
    }

    /**
     * Returns true if any of four conditions holds: UpdateEngine has no switchSlot method, the
     * metadata has a POWERWASH=1 line, the stored switch-on-reboot flag is set, or sell mode is
     * on. Every check runs even after one matches, so the preference writes tied to each condition
     * always happen.
     */
    public static boolean shouldAutoSwitchSlotOnReboot(String[] zipEntryLines_METADATA) {
        boolean needSwitchSlot = false;
        boolean hasOnlySwitchSlotMethod = false;
        try {
            // getMethods lists public methods, inherited ones included, and only names are
            // compared. If the class cannot be loaded, the flag stays false and a slot switch on
            // reboot is requested.
            Method[] methods = Class.forName("android.os.UpdateEngine").getMethods();
            int length = methods.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                } else if (TextUtils.equals(methods[i].getName(), "switchSlot")) {
                    hasOnlySwitchSlotMethod = true;
                    break;
                } else {
                    i++;
                }
            }
        } catch (Exception ex) {
            StringBuildHelper.logException(ex, new StringBuilder("hasSwitchSlotMethod exception: "), "OsVersionDepDecoupling");
        }
        // Without UpdateEngine.switchSlot the slot has to be switched automatically on reboot
        if (!hasOnlySwitchSlotMethod) {
            DefaultPrefStore.getInstance().putBoolean2("ab_update_have_switch_slot_method", false);
            needSwitchSlot = true;
        } else {
            DefaultPrefStore.getInstance().putBoolean2("ab_update_have_switch_slot_method", true);
        }
        // The match is exact apart from letter case, so a line such as POWERWASH = 1 with spaces
        // does not count. A null array throws NullPointerException.
        for (String s : zipEntryLines_METADATA) {
            if ("POWERWASH=1".equalsIgnoreCase(s)) {
                DefaultPrefStore.getInstance().putBoolean2("ab_update_power_wash", true);
                needSwitchSlot = true;
            }
        }
        if (DefaultPrefStore.getInstance().getBooleanOrDefault("ab_update_switch_slot_on_reboot_flag", false)) {
            needSwitchSlot = true;
        }
        if (OtaCommonUtil.isSellModeFeature()) {
            DefaultPrefStore.getInstance().putBoolean2("ab_update_auto_switch_slot_in_sell_mode", true);
            needSwitchSlot = true;
        }
        Logger.important(TAG, "shouldAutoSwitchSlotOnReboot return " + needSwitchSlot);
        return needSwitchSlot;
    }

    /**
     * Stores the value that readLastInstallUserType returns; writing 0 has the same effect as
     * resetLastInstallFlag on a matching list.
     */
    public static void writeInstallFlag(int updateEngineUser, Context context) {
        Logger.d(TAG, "writeInstallFlag: " + updateEngineUser);
        Settings.Global.putInt(context.getContentResolver(), "vab_update_user_type", updateEngineUser);
    }

    /**
     * Deletes and recreates /data/cache/recovery/last_install, applies mode 774 and the cache
     * group, then writes the text with no newline added. Each failure is logged or printed and
     * then swallowed, so callers get no signal.
     */
    public static void writeLastInstallFlag(String lastInstall) {
        try {
            Logger.d(TAG, "writeUpdateType");
            File lastInstallFilePath = new File("/data/cache/recovery/last_install");
            if (lastInstallFilePath.exists()) {
                lastInstallFilePath.delete();
            }
            try {
                lastInstallFilePath.createNewFile();
            } catch (Exception ex) {
                Logger.d(TAG, "createNewFile exception: " + ex.getMessage());
            }
            try {
                setFilePermissions(lastInstallFilePath);
                OtaCommonUtil.setFileGroupCache(lastInstallFilePath.getAbsolutePath());
            } catch (Exception ex2) {
                Logger.d(TAG, "change permission exception: " + ex2.getMessage());
            }
            // If createNewFile failed, setFilePermissions skipped the missing file, and FileWriter
            // creates it here without the permission and group changes.
            FileWriter fileWriterCache = new FileWriter(lastInstallFilePath);
            try {
                try {
                    fileWriterCache.write(lastInstall);
                    fileWriterCache.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    fileWriterCache.close();
                } catch (IOException e2) {
                    Logger.d(TAG, " close fileWriter ioException," + e2.toString());
                }
            }
            Logger.d(TAG, "writeLastInstallFlag succ");
        } catch (Exception ex4) {
            Logger.d(TAG, "writeLastInstallFlag ex" + ex4.getMessage());
            ex4.printStackTrace();
        }
    }
}
