/*
 * Lets the package com.oplus.ota read and change several preference stores and read the A/B update
 * engine state through ContentProvider.call. query, insert, update, delete and getType do nothing
 * and return null or 0. call logs the request and passes the caller to
 * OtaCommonUtil.enforceComponentSafePermission. It then goes on only if the caller is exactly
 * com.oplus.ota and an extras Bundle is present. SP_METHOD chooses a store from the SP_TYPE extra
 * and an operation from arg, and STRATEGY_METHOD reports the engine state. Each path produces
 * either a result Bundle or null, and only a non-null result is logged.
 */
package com.oplus.ota.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import com.oplus.common.OtaCommonUtil;

import ota.AbUpdateManager;
import ota.enterprise.EnterprisePrefs;
import ota.util.Logger;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import app.prefs.PrefManager;
import app.prefs.RecruitPrefStore;
import app.prefs.SharedPrefsStore;

public class OTAExportUiProvider extends ContentProvider {

    public static final Uri contentUri = Uri.parse("content://com.oplus.otaexport/");

    public static final ArrayList<Integer> supportedTypes = new ArrayList<>();

    static {
        supportedTypes.add(Integer.valueOf(1));
        supportedTypes.add(Integer.valueOf(4));
        supportedTypes.add(Integer.valueOf(5));
        supportedTypes.add(Integer.valueOf(3));
    }


    @Override
    public final boolean onCreate() {
        return false;
    }


    @Override
    public final int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        return 0;
    }

    @Override
    public final int delete(Uri uri, String str, String[] strArr) {
        return 0;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        return null;
    }

    @Override
    public final Bundle call(String str, String str2, Bundle bundle) {
        Bundle bundle2;
        char c;
        SharedPrefsStore recruitPrefStore;
        char c2;
        boolean removeKey;
        // getCallingPackage can return null, which TextUtils.isEmpty below treats as empty, so the
        // call returns null.
        String callingPackage = getCallingPackage();
        Logger.log(2, "OTAExportUiProvider", "method=" + str + ", arg=" + str2 + " from " + callingPackage);
        OtaCommonUtil.enforceComponentSafePermission(getContext(), callingPackage);
        if (TextUtils.isEmpty(callingPackage) || TextUtils.isEmpty(str)) {
            return null;
        }
        // The package must match exactly; any other non-empty caller gets null after a warning.
        if (!"com.oplus.ota".equals(callingPackage)) {
            Logger.warn("OTAExportUiProvider", "callingPackage is wrong!!");
            return null;
        } else if (bundle == null) {
            Logger.warn("OTAExportUiProvider", "extras is wrong!!");
            return null;
        } else {
            // The getClass calls act as null checks that throw NullPointerException; str is
            // already known to be non-empty at this point.
            str.getClass();
            Bundle bundle3 = null;
            // 65535 is the largest char value and serves as the "no match" code here and in the
            // type and method switches below.
            char c3 = 65535;
            switch (str) {
                case "SP_METHOD":
                    // The store is chosen in two steps, first from the string to a code and then
                    // from the code to a store; for example, "SP_TYPE_PREF" gives c = 3, which
                    // selects the DefaultPrefStore singleton.
                    String string = bundle.getString("SP_TYPE", "");
                    string.getClass();
                    switch (string) {
                        case "SP_TYPE_PREF":
                            c = 3;
                            break;
                        case "SP_TYPE_PREF_MANAGER":
                            c = 0;
                            break;
                        // This label must match the SP_TYPE string character for character,
                        // including the trailing space.
                        case "SP_TYPE_RECRUIT ":
                            c = 2;
                            break;
                        case "SP_TYPE_PREF_PERSISTENT":
                            c = 4;
                            break;
                        case "SP_TYPE_ENTERPRISE_PREF":
                            c = 1;
                            break;
                        default:
                            c = 65535;
                            break;
                    }
                    switch (c) {
                        case 0:
                            // The PrefManager store needs a second code from the extras, which
                            // defaults to -1 when absent, and it is accepted only if
                            // PrefManager.typeCodes contains it; a new PrefManager is built on
                            // each call.
                            int i2 = bundle.getInt("SP_TYPE_PREF_MANAGER_OTHER_SP", -1);
                            if (!PrefManager.typeCodes.contains(Integer.valueOf(i2))) {
                                Logger.warn("OTAExportUiProvider", "spType is wrong!!");
                                recruitPrefStore = null;
                                break;
                            } else {
                                recruitPrefStore = new PrefManager(getContext(), i2);
                                break;
                            }
                        case 1:
                            // EnterprisePrefs is also built fresh on each call, while the other
                            // three stores are shared singletons.
                            recruitPrefStore = new EnterprisePrefs(getContext());
                            break;
                        case 2:
                            recruitPrefStore = RecruitPrefStore.getInstance();
                            break;
                        case 3:
                            recruitPrefStore = DefaultPrefStore.getInstance();
                            break;
                        case 4:
                            recruitPrefStore = PersistentPrefStore.getInstance();
                            break;
                        default:
                            recruitPrefStore = null;
                            break;
                    }
                    // When no store is selected, bundle3 stays null, so the call returns null
                    // without logging a result.
                    if (recruitPrefStore == null) {
                        Logger.warn("OTAExportUiProvider", "unknown sp type , return null");
                    } else {
                        // Unlike the method name, arg has not been checked yet, so a null arg
                        // throws NullPointerException here instead of returning null.
                        str2.getClass();
                        switch (str2) {
                            case "SP_METHOD_REMOVE_ALL":
                                c2 = 0;
                                break;
                            case "SP_METHOD_REMOVE_KEY":
                                c2 = 1;
                                break;
                            case "SP_METHOD_READ":
                                c2 = 2;
                                break;
                            case "SP_METHOD_WRITE":
                                c2 = 3;
                                break;
                            default:
                                c2 = 65535;
                                break;
                        }
                        // Codes 0 to 3 select clear-all, remove-key, read and write; any other arg
                        // only logs a warning and leaves the result null.
                        if (c2 != 0) {
                            if (c2 != 1) {
                                if (c2 != 2) {
                                    if (c2 != 3) {
                                        Logger.warn("OTAExportUiProvider", "unknown sp method:" + str2 + ", return null");
                                    } else {
                                        // A write needs a non-empty SP_KEY_KEY_NAME and a non-null
                                        // SP_DEFAULT_VALUE, and that default is the value that
                                        // gets written.
                                        String string2 = bundle.getString("SP_KEY_KEY_NAME", "");
                                        if (TextUtils.isEmpty(string2)) {
                                            Logger.warn("OTAExportUiProvider", "unknown sp key , return null");
                                        } else {
                                            Object obj = bundle.get("SP_DEFAULT_VALUE");
                                            if (obj == null) {
                                                Logger.debug("OTAExportUiProvider", "unknown def Value , return null");
                                            } else {
                                                bundle2 = new Bundle();
                                                // getBoolean returns false when SP_JUDGE_Set is
                                                // absent, so writeValue is the path used by default;
                                                // writeObject is used only when the flag is true.
                                                boolean z = bundle.getBoolean("SP_JUDGE_Set");
                                                SharedPrefsStore privatePrefsStore = recruitPrefStore;
                                                if (z) {
                                                    removeKey = privatePrefsStore.writeObject(string2, obj);
                                                } else {
                                                    removeKey = privatePrefsStore.writeValue(string2, obj);
                                                }
                                                // The write outcome is returned under SP_RETURN, the
                                                // same key that remove and clear use.
                                                bundle2.putBoolean("SP_RETURN", removeKey);
                                                bundle3 = bundle2;
                                            }
                                        }
                                    }
                                } else {
                                    // A read has the same key and default requirements as a write;
                                    // the default is passed to the store's read call.
                                    String string3 = bundle.getString("SP_KEY_KEY_NAME", "");
                                    if (TextUtils.isEmpty(string3)) {
                                        Logger.warn("OTAExportUiProvider", "unknown sp key , return null");
                                    } else {
                                        Object obj2 = bundle.get("SP_DEFAULT_VALUE");
                                        if (obj2 == null) {
                                            Logger.warn("OTAExportUiProvider", "unknown def Value , return null");
                                        } else {
                                            bundle2 = new Bundle();
                                            if (bundle.getBoolean("SP_JUDGE_Set")) {
                                                // The value read is stored under the requested key
                                                // name itself rather than under SP_RETURN; for
                                                // example, a read of key "k" returns a Bundle whose
                                                // only entry is "k".
                                                bundle2.putObject(string3, recruitPrefStore.readObject(string3, obj2));
                                            } else {
                                                bundle2.putObject(string3, recruitPrefStore.readValue(string3, obj2));
                                            }
                                            bundle3 = bundle2;
                                        }
                                    }
                                }
                            } else {
                                // Removing a key needs only the key name; SP_DEFAULT_VALUE is not
                                // read on this path.
                                String string4 = bundle.getString("SP_KEY_KEY_NAME", "");
                                if (TextUtils.isEmpty(string4)) {
                                    Logger.warn("OTAExportUiProvider", "unknown sp key , return null");
                                } else {
                                    bundle2 = new Bundle();
                                    bundle2.putBoolean("SP_RETURN", recruitPrefStore.removeKey(string4));
                                    bundle3 = bundle2;
                                }
                            }
                        } else {
                            // Clearing needs no key and reports the store's clearAll result under
                            // SP_RETURN.
                            bundle2 = new Bundle();
                            bundle2.putBoolean("SP_RETURN", recruitPrefStore.clearAll());
                            bundle3 = bundle2;
                        }
                    }
                    break;
                case "STRATEGY_METHOD":
                    str2.getClass();
                    // Only this one strategy arg is recognised; any other arg leaves c3 at 65535
                    // and the result null.
                    if (str2.equals("STRATEGY_METHOD_GET_UPDATE_ENGINE_STATE")) {
                        c3 = 0;
                    }
                    if (c3 == 0) {
                        bundle3 = new Bundle();
                        // The engine state is returned as an int under STRATEGY_RETURN.
                        bundle3.putInt("STRATEGY_RETURN", AbUpdateManager.getInstance().getEngineState());
                        break;
                    }
                    break;
            }
            // A null result is returned without logging; only non-null Bundles are written to the
            // log.
            if (bundle3 == null) {
                return bundle3;
            }
            Logger.log(2, "OTAExportUiProvider", "result: " + bundle3.toString());
            return bundle3;
        }
    }
}
