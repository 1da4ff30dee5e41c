package state;

import android.content.Context;

import app.prefs.DefaultPrefStore;

/**
 * Keeps the outcome of the shelf (SOTA) server checks: whether the last update query found an
 * update (1) or not (0), and whether the installed shelf version still exists on the server (1) or
 * was taken down (0). Each state is stored with the check type that produced it.
 */
public final class ShelfStateStore {
    public static final String KEY_UPDATE_STATE = "shelf_update_state";
    public static final String KEY_UPDATE_CHECK_TYPE = "shelf_update_check_type";
    public static final String KEY_EXIST_STATE = "shelf_exist_state";
    public static final String KEY_EXIST_CHECK_TYPE = "shelf_exist_check_type";

    private ShelfStateStore() {
    }

    public static void setShelfUpdateState(Context context, int state, int checkType) {
        // putInt takes the value first and the key second. State and check type are always written
        // together, so they describe the same check.
        DefaultPrefStore.getInstance().putInt(state, KEY_UPDATE_STATE);
        DefaultPrefStore.getInstance().putInt(checkType, KEY_UPDATE_CHECK_TYPE);
    }

    public static void setShelfExistState(Context context, int state, int checkType) {
        // These keys are kept apart from the update-state keys, so the exist check never
        // overwrites the update check's result.
        DefaultPrefStore.getInstance().putInt(state, KEY_EXIST_STATE);
        DefaultPrefStore.getInstance().putInt(checkType, KEY_EXIST_CHECK_TYPE);
    }
}
