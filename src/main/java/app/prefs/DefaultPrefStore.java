package app.prefs;

import android.content.Context;

/**
 *  DefaultPrefStore support default SharedPreferences getter or setter
 */
public final class DefaultPrefStore extends SharedPrefsStore {
    private static volatile DefaultPrefStore sInstance;

    /**
     * Invoke before {@code DefaultPrefStore} using
     * @param context the application context for store
     */
    public static void init(Context context) {
        // Only the first call creates the store, so later calls with another context have no
        // effect. getInstance returns null before this runs.
        if (sInstance == null) {
            synchronized (DefaultPrefStore.class) {
                if (sInstance == null) {
                    sInstance = new DefaultPrefStore(context, "SP_TYPE_PREF", Context.MODE_PRIVATE);
                }
            }
        }
    }

    public static DefaultPrefStore getInstance() {
        return sInstance;
    }

    public DefaultPrefStore(Context context, String prefName, int mode) {
        super(context, prefName, mode);
    }
}
