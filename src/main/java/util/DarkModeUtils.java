package util;

import android.content.Context;

import java.io.File;

import app.prefs.DefaultPrefStore;
import ota.util.Logger;

/**
 * Clean-up of the local shelf (SOTA) update when the server takes its version down: the stored
 * shelf state and info, a flag that a clean is due, and the downloaded shelf packages.
 */
public final class DarkModeUtils {
    private static final String TAG = "DarkModeUtils";
    public static final String KEY_SHELF_STATE = "shelf_state";
    public static final String KEY_SHELF_NEED_CLEAN = "shelf_need_clean";
    /** Where the shelf apks are downloaded (see SotaUpdateManager). */
    static final String SHELF_PACKAGE_DIR = "/data/sota_package/.app/";

    /**
     * clearShelfInfo removes exactly these keys. A new shelf key that must go when the version is
     * taken down has to be added here.
     */
    private static final String[] SHELF_INFO_KEYS = {
            "new_shelf_name", "new_shelf_version", "new_shelf_version_path_array",
            "new_shelf_apk_list_array", "new_shelf_opex_list_array",
            "shelf_has_update", "shelf_pkg_total_size", "shelf_main_ui_url", "shelf_panel_url"
    };

    private DarkModeUtils() {
    }

    public static void setShelfState(Context context, int state) {
        // putInt takes the value first and the key second.
        DefaultPrefStore.getInstance().putInt(state, KEY_SHELF_STATE);
    }

    public static void clearShelfInfo(Context context) {
        for (String key : SHELF_INFO_KEYS) {
            DefaultPrefStore.getInstance().remove(key);
        }
    }

    public static void setNeedClean(Context context, boolean needClean) {
        DefaultPrefStore.getInstance().putBoolean(KEY_SHELF_NEED_CLEAN, needClean);
    }

    public static void clearShelfFiles(Context context) {
        // listFiles gives null for a missing directory, leaving nothing to delete.
        File[] files = new File(SHELF_PACKAGE_DIR).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only plain files directly in the directory are deleted; subdirectories stay. A
            // failed delete is logged and the remaining files are still tried.
            if (file.isFile() && !file.delete()) {
                Logger.w(TAG, "could not delete " + file.getName());
            }
        }
    }
}
