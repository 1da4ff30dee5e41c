package app.prefs;

import android.content.Context;

/**
 * RecruitPrefStore support SP_TYPE_RECRUIT SharedPreferenece getter or setter
 *
 */
public final class RecruitPrefStore extends SharedPrefsStore {
    private static volatile RecruitPrefStore sInstance;

    /**
     * Invoke before {@code RecruitPrefStore} using
     * @param context the application context for store
     */
    public static void init(Context context) {
        // Only the first call creates the store; the preference name is used exactly as written,
        // trailing space included.
        if (sInstance == null) {
            synchronized (RecruitPrefStore.class) {
                if (sInstance == null) {
                    sInstance = new RecruitPrefStore(context, "SP_TYPE_RECRUIT ", Context.MODE_PRIVATE);
                }
            }
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static RecruitPrefStore getInstance() {
        return sInstance;
    }

    public RecruitPrefStore(Context context, String prefName, int mode) {
        super(context, prefName, mode);
    }
}
