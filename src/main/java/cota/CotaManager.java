package cota;

import android.os.SystemProperties;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.DefaultPrefStore;
import ota.util.Logger;

/**
 * The carrier configuration (COTA) package that can come with a system update: the device's
 * current COTA version, the one the server offered, and the step run before the update is
 * installed.
 */
public class CotaManager implements UpdateHost {
    private static final String TAG = "CotaManager";
    private static final String KEY_COTA_INFO = "cota_info";
    private static final String KEY_INSTALLING_COTA_INFO = "installing_cota_info";

    public static String getCotaVersion() {
        // Empty when the property is not set, as with the version name and build type.
        return SystemProperties.get("ro.build.cota.version", "");
    }

    public static String getCotaVersionName() {
        return SystemProperties.get("ro.build.cota.version.name", "");
    }

    public static String getBuildType() {
        return SystemProperties.get("ro.build.cota.type", "");
    }

    /**
     * True when the offered COTA package (the "cota" object of the answer) has a download and a
     * version name other than the device's.
     */
    public static boolean hasCotaUpdate(String cota) {
        try {
            JSONObject json = new JSONObject(cota);
            String versionName = json.optString("cotaVersionName");
            String url = json.optString("downUrl");
            // A package without a version name or download link is no update, and neither is one
            // whose version name equals the device's.
            boolean update = !TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(url)
                    && !versionName.equals(getCotaVersionName());
            Logger.d(TAG, "hasCotaUpdate " + versionName + " -> " + update);
            return update;
        } catch (JSONException e) {
            Logger.d(TAG, "hasCotaUpdate bad cota info: " + e.getMessage());
            return false;
        }
    }

    public static void saveCotaInfo(String cota) {
        // Stored as given; onBeforeInstall copies it to the installing key.
        DefaultPrefStore.getInstance().putString2(KEY_COTA_INFO, cota);
    }

    public static void clearCotaInfo() {
        DefaultPrefStore.getInstance().removeKey(KEY_COTA_INFO);
    }

    /**
     * Run before the update is installed: the offered COTA package becomes the one being
     * installed, so its result can be told after the reboot.
     */
    public void onBeforeInstall() {
        String cota = DefaultPrefStore.getInstance().getString(KEY_COTA_INFO);
        Logger.d(TAG, "onBeforeInstall cota = " + cota);
        // When no offered info is saved, any earlier installing info is left in place.
        if (!TextUtils.isEmpty(cota)) {
            DefaultPrefStore.getInstance().putString2(KEY_INSTALLING_COTA_INFO, cota);
        }
    }
}
