/*
 * Gives the enterprise module its own named preference store, passing that name and mode 0 to
 * SharedPrefsStore.
 */
package ota.enterprise;

import android.content.Context;

import app.prefs.SharedPrefsStore;

public final class EnterprisePrefs extends SharedPrefsStore {
    private static final String SP_TYPE_ENTERPRISE_PREF = "SP_TYPE_ENTERPRISE_PREF";

    public EnterprisePrefs(Context context) {
        super(context, SP_TYPE_ENTERPRISE_PREF, 0);
    }
}
