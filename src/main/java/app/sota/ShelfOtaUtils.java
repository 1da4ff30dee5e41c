/*
 * Reads and writes shelf (SOTA) update state that is kept in preference stores, in system
 * properties and in the package manager. Stored JSON arrays of module objects are searched by
 * moduleName to find the target module and SOTA versions. getFilteredShelfInfos turns filter
 * results into a list of installed app versions and appends skipped modules to the no-update list.
 * checkPackageState maps a package onto one of the InstallResultCodes values.
 * onShelfInstallSuccess moves the current SOTA version property to the last one, stores the new
 * version, and rebuilds the displayed OTA version with combineOtaVersion.
 */
package app.sota;

import app.download.StringBuildHelper;

import ota.util.Logger;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;

import app.version.OtaVersion;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.shelf.ShelfInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlin.reflect.p_2;

import ota.HeaderFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShelfOtaUtils {
    /**
     * Holds a JSON array of objects with moduleName, moduleVersion and sotaVersion keys, the same
     * layout that createModuleInfo builds.
     */
    public static final String KEY_NEW_APK_ARRAY = "new_shelf_apk_list_array";
    public static final String KEY_NEW_OPEX_ARRAY = "new_shelf_opex_list_array";
    /**
     * Holds an array of module objects for skipped packages; getFilteredShelfInfos appends to it
     * and never removes anything.
     */
    public static final String KEY_NO_UPDATE_LIST = "sota_no_update_list";
    /**
     * Holds an array of arrays; getShelfMultiInstallList flattens each inner array into one
     * colon-joined string.
     */
    public static final String KEY_SHELF_MULTI_INSTALL_LIST = "shelf_multi_install_list";
    private static final String KEY_SYS_CURRENT_SOTA_VERSION = "persist.sys.oplus.sota_ver_curr";
    private static final String KEY_SYS_DISP_OTA_VERSION = "persist.sys.oplus.ota_ver_display";
    private static final String KEY_SYS_LAST_SOTA_VERSION = "persist.sys.oplus.sota_ver_last";
    private static final String TAG = "ShelfOtaUtils";
    /**
     * This value is returned for either SOTA version property when the property is unset.
     */
    private static final String VALUE_DEFAULT_SOTA_VER_STR = "new";

    /**
     * Builds one module object with the same keys that getModuleVersion and getNewSotaVersion read
     * back; a JSONException is rethrown unchecked.
     */
    public static JSONObject createModuleInfo(int i, String str, String str2) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("sotaVersion", str);
            jSONObject.put("moduleName", str2);
            jSONObject.put("moduleVersion", i);
            return jSONObject;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inserts the four parts of the SOTA version, with no separators, into the OTA version string.
     * For example, "ABC(EX01)" with parts p1..p4 becomes "ABC(EX01p1p2p3p4)". str comes back
     * unchanged when the HeaderFilter(2) test matches either argument or when str2 does not parse.
     */
    public static String combineOtaVersion(String str, String str2) {
        if (Stream.of((Object[]) new String[]{str, str2}).anyMatch(new HeaderFilter(2))) {
            return str;
        }
        OtaVersion version = OtaVersion.parse(str2);
        if (version == null) {
            return str;
        }
        // the SOTA part goes before the last ')' of the OTA version
        int lastIndexOf = str.lastIndexOf(41);
        String sb;
        // With no ')' the parts are wrapped in new parentheses, so "ABC" becomes "ABC(p1p2p3p4)".
        if (lastIndexOf == -1) {
            sb = StringBuildHelper.builderTwoStrings(str, "(").append(version.getFirstPart()).append(version.getSecondPart()).append(version.getThirdPart()).append(version.getFourthPart()).append(")").toString();
        } else {
            // substring2 keeps the ')', so the parts land just before it.
            String substring = str.substring(0, lastIndexOf);
            String substring2 = str.substring(lastIndexOf);
            sb = StringBuildHelper.newBuilderWith(substring).append(version.getFirstPart()).append(version.getSecondPart()).append(version.getThirdPart()).append(version.getFourthPart()).append(substring2).toString();
        }
        Logger.w(TAG, OtaCommonUtil.formatIfArgs("combineOtaVersionWithSota(%s, %s) >> %s", str, str2, sb));
        return sb;
    }

    /**
     * Returns -1 when str is empty and 1 when str2 is empty, whatever str holds. Otherwise the
     * result is 1 only when both lists have the same size and str2 holds every entry of str, in
     * any order: ["a","b"] against ["b","a"] gives 1. Malformed JSON throws.
     */
    public static int isVersionContained(String str, String str2) throws JSONException {
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        if (TextUtils.isEmpty(str2)) {
            return 1;
        }
        ArrayList<String> parseJsonStringList = parseJsonStringList(str);
        ArrayList<String> parseJsonStringList2 = parseJsonStringList(str2);
        return (!parseJsonStringList2.containsAll(parseJsonStringList) || parseJsonStringList2.size() != parseJsonStringList.size()) ? -1 : 1;
    }

    /**
     * Returns the moduleVersion of the first entry whose moduleName equals str. It returns 0 for
     * empty input, for no match, on a parse error, or when the matching entry has no
     * moduleVersion.
     */
    public static int getModuleVersion(String str) {
        String readValue = DefaultPrefStore.getInstance().readString(KEY_NEW_APK_ARRAY);
        if (!TextUtils.isEmpty(readValue) && !TextUtils.isEmpty(str)) {
            try {
                JSONArray jSONArray = new JSONArray(readValue);
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject optJSONObject = jSONArray.optJSONObject(i);
                    String optString = optJSONObject.optString("moduleName");
                    int optInt2 = optJSONObject.optInt("moduleVersion");
                    if (str.equals(optString)) {
                        return optInt2;
                    }
                }
                return 0;
            } catch (JSONException e) {
                Logger.d(TAG, "apkArray parser error" + e.toString());
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns the installed versionCode, or 0 when the package is not installed.
     */
    private static int getAppVersionCode(Context context, String str) {
        PackageManager packageManager = context.getPackageManager();
        int i = 0;
        try {
            return packageManager.getPackageInfo(str, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, OtaCommonUtil.formatIfArgs("getAppVersionCode(%s) got ex", str), e);
            return i;
        }
    }

    public static String getCurrentSotaVersion() {
        return SystemProperties.get(KEY_SYS_CURRENT_SOTA_VERSION, VALUE_DEFAULT_SOTA_VER_STR);
    }

    /**
     * Returns null when the package is not found.
     */
    public static String getBaseCodePath(Context context, String str) {
        ApplicationInfo applicationInfo;
        String baseCodePath;
        PackageManager packageManager = context.getPackageManager();
        try {
            applicationInfo = packageManager.getApplicationInfo(str, 1073741952);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "" + e);
            applicationInfo = null;
        }
        if (applicationInfo != null) {
            baseCodePath = applicationInfo.getBaseCodePath();
        } else {
            baseCodePath = null;
        }
        return baseCodePath;
    }

    public static long getOtaUpdateTime() {
        // Returns -1 when no update time has been stored.
        return PersistentPrefStore.getInstance().getLongOrDefault("ota_update_time", -1L);
    }

    public static String getLastSotaVersion() {
        return SystemProperties.get(KEY_SYS_LAST_SOTA_VERSION, VALUE_DEFAULT_SOTA_VER_STR);
    }

    /**
     * Returns null when context is null or the list is empty. Entries with filterResult 1 or 64
     * become new ShelfInfo objects carrying the package name and the currently installed
     * versionCode (0 if not installed); every other filterResult is left out of the result.
     */
    public static ArrayList getFilteredShelfInfos(Context context, ArrayList arrayList) {
        JSONArray jSONArray;
        if (context != null && !arrayList.isEmpty()) {
            ArrayList arrayList2 = new ArrayList();
            String readValue = DefaultPrefStore.getInstance().readString(KEY_NO_UPDATE_LIST);
            // An empty stored value starts a new array, while a malformed one throws
            // RuntimeException and stops the whole call.
            if (readValue.isEmpty()) {
                jSONArray = new JSONArray();
            } else {
                try {
                    jSONArray = new JSONArray(readValue);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ShelfInfo shelfInfo = (ShelfInfo) it.next();
                Logger.d(TAG, shelfInfo + ",filterResult = " + shelfInfo.filterResult);
                int i = shelfInfo.filterResult;
                if (i == 1 || i == 64) {
                    ShelfInfo shelfInfo2 = new ShelfInfo();
                    shelfInfo2.packageName = shelfInfo.packageName;
                    shelfInfo2.versionCode = getAppVersionCode(context, shelfInfo.packageName);
                    arrayList2.add(shelfInfo2);
                }
                // A result of 64 also records the module in the no-update list, with its SOTA and
                // module versions looked up from the new APK array.
                if (i == 64) {
                    String newSotaVersion = getNewSotaVersion(shelfInfo.packageName);
                    jSONArray.put(createModuleInfo(getModuleVersion(shelfInfo.packageName), newSotaVersion, shelfInfo.packageName));
                }
            }
            // The whole array, old entries plus the ones appended here, is written back once after
            // the loop.
            DefaultPrefStore.getInstance().writeValue(KEY_NO_UPDATE_LIST, jSONArray.toString());
            Logger.d(TAG, "appListInfo == " + arrayList2.toString());
            return arrayList2;
        }
        return null;
    }

    /**
     * Joins each inner array with ":" and strips the quotes that join adds around strings, so
     * [["a","b"],["c"]] gives ["a:b","c"]. Elements that are not arrays are skipped. On a
     * JSONException, whatever was collected before the failure is returned, which is empty if the
     * outer parse fails.
     */
    public static ArrayList<String> getShelfMultiInstallList() {
        ArrayList<String> arrayList = new ArrayList<>();
        String readValue = DefaultPrefStore.getInstance().readString(KEY_SHELF_MULTI_INSTALL_LIST);
        if (TextUtils.isEmpty(readValue)) {
            return arrayList;
        }
        try {
            JSONArray jSONArray = new JSONArray(readValue);
            if (jSONArray.length() != 0) {
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONArray optJSONArray2 = jSONArray.optJSONArray(i);
                    if (optJSONArray2 != null) {
                        arrayList.add(optJSONArray2.join(":").replaceAll("\"", ""));
                    }
                }
            }
            return arrayList;
        } catch (JSONException unused) {
            Logger.d(TAG, "getShelfMultiInstallList JSONException!");
            return arrayList;
        }
    }

    /**
     * Follows the same first-match search as getModuleVersion but returns sotaVersion. It returns
     * "" for empty input, for no match, on a parse error, or when the key is absent.
     */
    public static String getNewSotaVersion(String str) {
        String readValue = DefaultPrefStore.getInstance().readString(KEY_NEW_APK_ARRAY);
        if (!TextUtils.isEmpty(readValue) && !TextUtils.isEmpty(str)) {
            try {
                JSONArray jSONArray = new JSONArray(readValue);
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject optJSONObject = jSONArray.optJSONObject(i);
                    if (str.equals(optJSONObject.optString("moduleName"))) {
                        return optJSONObject.optString("sotaVersion");
                    }
                }
                return "";
            } catch (JSONException e) {
                Logger.d(TAG, "apkArray parser error" + e.toString());
                return "";
            }
        }
        return "";
    }

    /**
     * Follows the same search over the opex array, reading the pref with an explicit "" default.
     */
    public static String getOpexSotaVersion(String str) {
        String readValue = DefaultPrefStore.getInstance().readValue(KEY_NEW_OPEX_ARRAY, "");
        if (!TextUtils.isEmpty(readValue) && !TextUtils.isEmpty(str)) {
            try {
                JSONArray jSONArray = new JSONArray(readValue);
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject optJSONObject = jSONArray.optJSONObject(i);
                    if (str.equals(optJSONObject.optString("moduleName"))) {
                        return optJSONObject.optString("sotaVersion");
                    }
                }
                return "";
            } catch (JSONException e) {
                Logger.d(TAG, "opexArray parser error" + e.toString());
                return "";
            }
        }
        return "";
    }

    /**
     * Returns true as soon as any package has state 30, 31, 40 or 41. states is indexed in
     * parallel with packages, so it must hold at least as many entries as packages.
     */
    public static boolean hasInstallingPackages() {
        PackageListInfo allUpdatePackageList = DbHelper.getInstance().getAllUpdatePackageList();
        if (allUpdatePackageList != null) {
            int size = allUpdatePackageList.packages.size();
            for (int i = 0; i < size; i++) {
                ArrayList<Integer> arrayList = allUpdatePackageList.states;
                if (30 == arrayList.get(i).intValue() || 31 == arrayList.get(i).intValue() || 40 == arrayList.get(i).intValue() || 41 == arrayList.get(i).intValue()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean isShelfUpdate() {
        // The default is 0 when the key is unset; onShelfInstallSuccess writes 1.
        if (PersistentPrefStore.getInstance().getIntOrDefault(0, "ota_update_type") == 1) {
            Logger.d(TAG, "isShelfUpdate");
            return true;
        }
        return false;
    }

    /**
     * Returns true when no records load or when no record has result exactly 0. A single record
     * with result 0 makes it false; a result of 1 does not count.
     */
    public static Boolean isIdle() {
        ArrayList records = p_2.loadInstallRecords();
        if (records != null && !records.isEmpty()) {
            return Boolean.valueOf(((List) records.stream().filter(new SuccessResultPredicate()).collect(Collectors.toList())).isEmpty());
        }
        return true;
    }

    /**
     * Returns -1010 when the package is not installed and -1009 when it is disabled. Otherwise it
     * compares the stored module version with the installed versionCode: module 200 against
     * installed 150 returns i, while 200 against 200 returns -1013. A module missing from the new
     * APK array gives version 0, so it yields -1013 for any non-negative installed version.
     */
    public static int checkPackageState(Context context, String str, int i) {
        ApplicationInfo applicationInfo;
        int i2 = -1013;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(str, 128);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i(TAG, "PackageManager.NameNotFoundException: " + str);
            applicationInfo = null;
        }
        if (applicationInfo == null) {
            Logger.d(TAG, str + " has uninstall!");
            return -1010;
        }
        try {
            // The lookup is repeated here to read the enabled flag; if the package vanished since
            // the first lookup, the result is -1009.
            applicationInfo = context.getPackageManager().getApplicationInfo(str, 128);
            if (applicationInfo != null) {
                StringBuilder sb = new StringBuilder("isEnablePkg: ");
                sb.append(str);
                sb.append(", ");
                sb.append(applicationInfo.enabled);
                Logger.d(TAG, sb.toString());
            }
        } catch (PackageManager.NameNotFoundException e2) {
            Logger.i(TAG, "PackageManager.NameNotFoundException: " + str);
            applicationInfo = null;
        }
        if (applicationInfo != null && applicationInfo.enabled) {
            int appVersionCode = getAppVersionCode(context, str);
            if (getModuleVersion(str) <= appVersionCode) {
                Logger.d(TAG, str + " is Low Version!");
            } else {
                i2 = i;
            }
            return i2;
        } else {
            Logger.d(TAG, str + " has disabled!");
            return -1009;
        }
    }

    /**
     * optString turns non-string elements into their string form. Invalid JSON throws to the
     * caller.
     */
    public static ArrayList<String> parseJsonStringList(String str) throws JSONException {
        JSONArray jSONArray = new JSONArray(str);
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < jSONArray.length(); i++) {
            arrayList.add(jSONArray.optString(i));
        }
        return arrayList;
    }

    public static void onShelfInstallSuccess() {
        Logger.d(TAG, "setShelfInstallSuccess");
        try {
            // The current SOTA property must be read before it is overwritten, so that the
            // last-version property receives the previous current value.
            String readValue = DefaultPrefStore.getInstance().readString("new_shelf_version");
            String currentSotaVersion = getCurrentSotaVersion();
            SystemProperties.set(KEY_SYS_LAST_SOTA_VERSION, currentSotaVersion);
            SystemProperties.set(KEY_SYS_CURRENT_SOTA_VERSION, readValue);
            // The display version is built from the current-version property that was just
            // written, so it reflects new_shelf_version.
            SystemProperties.set(KEY_SYS_DISP_OTA_VERSION, combineOtaVersion(OtaCommonUtil.getDisplayVersion(), SystemProperties.get("persist.sys.oplus.sota_ver_curr", "")));
        } catch (Exception e) {
            Logger.e(TAG, "set prop failed: " + e.getMessage(), e);
        }
        // Runs even when setting a property failed, so isShelfUpdate reports true after any call.
        PersistentPrefStore.getInstance().putInt(1, "ota_update_type");
    }

    public static void setSotaState(String str) {
        SystemProperties.set("persist.sys.sota.state", str);
    }

    /**
     * Compares two shelf version paths (JSON arrays of versions): 1 when they hold the same
     * versions in the same order, 0 when they differ, -1 when either is empty or not an array.
     */
    public static int compareVersionPath(String path1, String path2) {
        if (TextUtils.isEmpty(path1) || TextUtils.isEmpty(path2)) {
            return -1;
        }
        try {
            JSONArray array1 = new JSONArray(path1);
            JSONArray array2 = new JSONArray(path2);
            // A length mismatch returns 0 before any element is compared.
            if (array1.length() != array2.length()) {
                return 0;
            }
            for (int i = 0; i < array1.length(); i++) {
                // Elements are compared as strings, so [1] and ["1"] count as equal, while
                // ["1","2"] against ["1","3"] returns 0.
                if (!TextUtils.equals(array1.optString(i), array2.optString(i))) {
                    return 0;
                }
            }
            return 1;
        } catch (JSONException e) {
            return -1;
        }
    }
}
