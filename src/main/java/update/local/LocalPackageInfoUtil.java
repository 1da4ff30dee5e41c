/*
 * Static helpers for the local update flow: fixing permissions on a copied package, reading its
 * metadata lines, normalising version strings, checking free space, and storing package details.
 * saveLocalPackageInfo validates a key/value map built from the metadata lines, then writes the
 * details under local_pkg_* and related keys in DefaultPrefStore. hasEnoughSpace later reads
 * local_pkg_size from that store, so it depends on saveLocalPackageInfo having run. No instance
 * state is held; all coordination goes through the preference store.
 */
package update.local;

import app.download.StringBuildHelper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.ota.core.FileManager;
import app.ota.core.ServerConfig;
import app.prefs.DefaultPrefStore;
import app.prefs.SharedPrefsStore;

import com.oplus.common.OtaCommonUtil;
import com.oplus.os.OplusBuild;
import com.oplus.ota.R;

import ota.util.Logger;
import ota.util.LogMessageBuilder;
import ota.util.DeviceInfo;
import ota.AbUpdateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalPackageInfoUtil {
    public static void logChmodResult(File targetFile) {
        boolean chmodResult = false;
        // The three permission changes are chained with &&, so once one fails the later ones are
        // skipped; the outcome is only logged, never returned.
        if (AbUpdateUtils.setFilePermissionsFull(new File(FileManager.getOtaBaseDir()))
                && AbUpdateUtils.setFilePermissionsFull(FileManager.getLocalUpdateDir())
                && AbUpdateUtils.setFilePermissionsFull(targetFile)) {
            chmodResult = true;
        }
        Logger.warn("LocalPcakgeInfoUtil", "chmodResult = " + chmodResult + ", targetFile = " + targetFile.getAbsolutePath());
    }

    /**
     * A plain path is read as a file and anything else as a content URI; a FileNotFoundException
     * leaves the empty list, so callers see no entries rather than an error.
     */
    public static ArrayList readPackageEntries(Context context, String packagePath) {
        File file = new File(packagePath);
        ArrayList linkedList = new ArrayList<>();
        try {
            if (file.exists()) {
                linkedList = AbUpdateUtils.readMetadataLines(new FileInputStream(file));
            } else {
                linkedList = AbUpdateUtils.readMetadataLines(context.getContentResolver().openInputStream(Uri.parse(packagePath)));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return linkedList;
    }

    /**
     * Null or empty input falls back to the device's OTA version number. Example: "V13.1.2" is cut
     * after its first V to "13.1.2", and when ServerConfig.isNumericVersion is set only the first
     * run of digits, "13", is returned; input with no digits is returned after the cut.
     */
    public static String parseVersion(String version) {
        String otaVersionNumber = OtaCommonUtil.getOtaVersionNumber();
        if (version == null) {
            return otaVersionNumber;
        }
        try {
            if (version.length() <= 0) {
                return otaVersionNumber;
            }

            if (version.contains("V")) {
                version = version.substring(version.indexOf("V") + 1);
            }

            if (!ServerConfig.isNumericVersion) {
                return version;
            }

            Matcher matcher = Pattern.compile("\\d+").matcher(version);
            if (matcher.find()) {
                return matcher.group();
            }
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return otaVersionNumber;
        }
    }

    public static boolean hasEnoughSpace() {
        long dataFreeSpace = OtaCommonUtil.getAvailableStorage(FileManager.getOtaBaseDir());
        // Allows 20% headroom over the recorded size: a 1000 MB package needs 1200 MB, and with
        // 1100 MB free the 100 MB shortfall is stored under ab_update_free_memory_size and false
        // is returned. If local_pkg_size was never stored, -1 times 1.2 truncates to -1, so any
        // non-negative free space passes.
        long needDataSpace = (long) (((double) DefaultPrefStore.getInstance().getLongOrDefault("local_pkg_size", -1L)) * 1.2d);
        Logger.debug("LocalPcakgeInfoUtil", LogMessageBuilder.formatSpaceMessage("needDataSpace: ", needDataSpace, " dataFreeSpace: ").append(dataFreeSpace).toString());
        if (dataFreeSpace < needDataSpace) {
            DefaultPrefStore.getInstance().putLong2("ab_update_free_memory_size", (needDataSpace - dataFreeSpace));
            return false;
        }
        return true;
    }

    public static int saveLocalPackageInfo(ArrayList entries, long fileSize, int sourceType, Context context) {
        HashMap hashMap = AbUpdateUtils.toKeyValueMap(entries);
        // The order of checks decides the code: -35 when no map is built, -34 without ota-type,
        // -43 for the listed component_name unless sourceType is 1, then -116 for a version
        // mismatch; nothing is written until all checks pass.
        if (hashMap == null) {
            return -35;
        }
        if (!hashMap.containsKey("ota-type")) {
            return -34;
        }
        if (TextUtils.equals("my_company", (CharSequence) hashMap.get("component_name")) && sourceType != 1) {
            return -43;
        }
        // Version checks apply only when isMajorVuDisabled returns true: first the helper compares
        // the package's Android version, then the major part of os_version is compared with the
        // platform release.
        if (OtaCommonUtil.isMajorVuDisabled()) {
            String currentAndroidVersion = StringBuildHelper.appendString("Android", (String) hashMap.get("android_version"));
            String currentOSVersion = (String) hashMap.get("os_version");

            if (OtaCommonUtil.isDetectedVersionDifferent(context, currentAndroidVersion)) {
                return -116;
            } else {
                if (context != null) {
                    String androidVersion = OplusBuild.VERSION.RELEASE;
                    if (!TextUtils.isEmpty(currentOSVersion) && !TextUtils.isEmpty(androidVersion)) {
                        // Both sides drop spaces and keep only the part before the first dot,
                        // compared ignoring case: "13.1" against "13" passes, while "14.0" against
                        // "13" returns -116. An empty value on either side skips this check.
                        currentOSVersion = currentOSVersion.replace(" ", "");
                        if (currentOSVersion.contains(".")) {
                            currentOSVersion = currentOSVersion.substring(0, currentOSVersion.indexOf(46));
                        }
                        androidVersion = androidVersion.replace(" ", "");
                        if (androidVersion.contains(".")) {
                            androidVersion = androidVersion.substring(0, androidVersion.indexOf(46));
                        }
                        if (!currentOSVersion.equalsIgnoreCase(androidVersion)) {
                            return -116;
                        }
                    }
                }
            }
        }
        DefaultPrefStore.getInstance().writeValue("local_pkg_ota_type", (String) hashMap.get("ota-type"));
        DefaultPrefStore.getInstance().writeValue("local_pkg_android_version", (String) hashMap.get("android_version"));
        DefaultPrefStore.getInstance().writeValue("local_pkg_base_ota_version", (String) hashMap.get("from_version"));
        DefaultPrefStore.getInstance().writeValue("local_pkg_target_ota_version", (String) hashMap.get("version_name"));
        DefaultPrefStore.getInstance().writeValue("local_pkg_target_ota_version_show", (String) hashMap.get("version_name_show"));
        DefaultPrefStore.getInstance().writeValue("local_pkg_security_patch", (String) hashMap.get("google_patch"));
        DefaultPrefStore.getInstance().writeValue("local_pkg_ota_patch_type", (String) hashMap.get("patch_type"));
        // wipe is written only when present, so an earlier local_pkg_wipe value stays when this
        // package has none.
        if (hashMap.containsKey("wipe")) {
            DefaultPrefStore.getInstance().writeValue("local_pkg_wipe", (String) hashMap.get("wipe"));
        }
        DefaultPrefStore.getInstance().writeValue("local_pkg_oplus_version", parseVersion((String) hashMap.get("os_version")));
        DefaultPrefStore.getInstance().writeValue("local_pkg_dispaly_oplus_version", parseVersion((String) hashMap.get("display_os_version")));
        String otaVersion = (String) hashMap.get("ota_version");
        SharedPrefsStore shareStore = DefaultPrefStore.getInstance();
        // The final-release label is the default, used when ota_version is absent or has neither
        // prefix; ROM_ with .Y. gives the repair-delta label, any other ROM_ the base label, and
        // PRE_ the preview label.
        String string = context.getString(R.string.ota_version_release_final);
        if (otaVersion != null) {
            try {
                if (otaVersion.contains("ROM_")) {
                    string = otaVersion.contains(".Y.") ? context.getString(R.string.ota_version_release_repair_delta)
                            : otaVersion.contains(".W.") ? context.getString(R.string.ota_version_release_base) :
                            context.getString(R.string.ota_version_release_base);
                }else if (otaVersion.contains("PRE_")) {
                    string = context.getString(R.string.ota_version_release_preview);
                }else {
                    string = context.getString(R.string.ota_version_release_final);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                Logger.warn("LocalPcakgeInfoUtil", e2.getMessage());
            }
        }
        shareStore.writeValue("local_update_version_type", string);

        SharedPrefsStore shareStore2 = DefaultPrefStore.getInstance();
        String string2 = "";
        if (otaVersion != null) {
            try {
                // The compile time comes from the fourth of exactly four underscore-separated
                // parts when it has at least 8 characters: "A_B_C_12345678X" gives "1234.56.78";
                // any other shape stores an empty string.
                if (otaVersion.contains("_")) {
                    String[] split = otaVersion.split("_");
                    if (split.length == 4 && split[3].length() >= 8) {
                        String substring = split[3].substring(0, 8);
                        string2 = substring.substring(0, 4) + "." + substring.substring(4, 6) + "." + substring.substring(6);
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                Logger.warn("LocalPcakgeInfoUtil", e3.getMessage());
            }
        }
        shareStore2.writeValue("local_update_compile_time", string2);
        // hasEnoughSpace reads this size later to scale its free-space check.
        DefaultPrefStore.getInstance().putLong2("local_pkg_size", fileSize);
        Logger.debug("LocalPcakgeInfoUtil", "write file length : " + fileSize);
        // The running OTA version and the package's ota_version are stored side by side as old and
        // new.
        DefaultPrefStore.getInstance().writeValue("old_otaVersion", DeviceInfo.getOtaVersion());
        DefaultPrefStore.getInstance().writeValue("new_otaVersion", otaVersion);
        return 0;
    }
}
