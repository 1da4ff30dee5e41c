package app.prefs;

import android.content.Context;

/**
 *  PersistentPrefStore support persistent getter or setter.
 */
public final class PersistentPrefStore extends SharedPrefsStore {
    private static volatile PersistentPrefStore sInstance;

    /**
     * Invoke before {@code PersistentPrefStore} using
     * @param context the application context for store
     */
    public static void init(Context context) {
        // Only the first call creates the store, so later calls with another context have no
        // effect. getInstance returns null before this runs.
        if (sInstance == null) {
            synchronized (PersistentPrefStore.class) {
                if (sInstance == null) {
                    sInstance = new PersistentPrefStore(context, "SP_TYPE_PREF_PERSISTENT", Context.MODE_PRIVATE);
                }
            }
        }
    }

    public static PersistentPrefStore getInstance() {
        return sInstance;
    }

    public PersistentPrefStore(Context context, String prefName, int mode) {
        super(context, prefName, mode);
    }
}
