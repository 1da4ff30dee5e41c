/*
 * Ties a SharedPrefsStore to the fixed file name SP_TYPE_PREF_MANAGER with a mode the caller
 * chooses, and fills a static list with the type codes 0 through 5 when the class loads.
 */
package app.prefs;

import android.content.Context;

import java.util.ArrayList;

/**
 * SharedPreferences store named SP_TYPE_PREF_MANAGER.
 */
public final class PrefManager extends SharedPrefsStore {

    // type codes 0 to 5
    public static final ArrayList<Integer> typeCodes =
            new ArrayList<Integer>();

    static {
        typeCodes.add(0);
        typeCodes.add(1);
        typeCodes.add(2);
        typeCodes.add(3);
        typeCodes.add(4);
        typeCodes.add(5);
    }

    public PrefManager(Context context, int mode) {
        super(context, "SP_TYPE_PREF_MANAGER", mode);
    }
}
