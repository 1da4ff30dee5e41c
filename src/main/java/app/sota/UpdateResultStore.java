/*
 * handleUpdateResult records the running OTA version and the wall-clock time of the call under two
 * keys of the persistent preference store; the instance holds no state of its own.
 */
package app.sota;

import android.content.Context;

import app.prefs.PersistentPrefStore;
import ota.util.DeviceInfo;
import ota.util.Logger;

/**
 * Remembers which system version's update result was handled, and when, so the result of one
 * update is handled once.
 */
public final class UpdateResultStore {
    private static volatile UpdateResultStore instance;

    private UpdateResultStore() {
    }

    /**
     * The context is not kept; volatile plus the second null check inside the lock make racing
     * first calls share one instance.
     */
    public static UpdateResultStore getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateResultStore.class) {
                if (instance == null) {
                    instance = new UpdateResultStore();
                }
            }
        }
        return instance;
    }

    public void handleUpdateResult() {
        String version = DeviceInfo.getOtaVersion();
        Logger.d("UpdateResultStore", "handle update result of " + version);
        // Each call overwrites both keys, so a second call for the same version only replaces the
        // stored time.
        PersistentPrefStore.getInstance().putString2("handled_update_result_version", version);
        PersistentPrefStore.getInstance().putLong2("handled_update_result_time", System.currentTimeMillis());
    }
}
