/*
 * Wraps one named preferences store behind typed read, write, remove and clear calls. When
 * OTAApplication.useConnectHelper is set, each read, write, remove and clear is forwarded to
 * OtaConnectHelper with the store name and mode, and no local SharedPreferences is opened.
 * Otherwise the constructor picks a private SharedPreferences file from the name, and from the
 * mode as well for the manager name. Reads and writes choose the typed platform call from the
 * runtime type of the default or value. Each result is logged under a tag that names the backing
 * file when it can be found. The many short getters and putters are aliases that funnel into
 * readValue, readObject, writeValue and writeObject.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.oplus.ota.OTAApplication;
import com.oplus.ota.db.OtaConnectHelper;
import com.oplus.ota.db.SerializableSet;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Set;

import ota.util.Logger;
public abstract class SharedPrefsStore {
    /**
     * Default tag used until the constructor reads the backing file's name. It stays this way
     * under the connect helper or when that lookup fails.
     */
    private String logTag = "AbstractSharePref";
    private final Context context;
    private final String prefName;
    private final int prefMode;
    /**
     * Stays null when the connect helper is in use, so getPreferences then returns null and the
     * operations go through OtaConnectHelper instead.
     */
    private SharedPreferences preferences = null;

    /**
     * Keeps the name and mode for the helper calls, then returns early if the helper is on;
     * otherwise it opens the file chosen by the name.
     */
    protected SharedPrefsStore(Context context, String prefName, int prefMode) {
        this.context = context;
        this.prefName = prefName;
        this.prefMode = prefMode;
        if (OTAApplication.useConnectHelper) {
            return;
        }
        // Each known name maps to one private file; prefMode matters only for
        // SP_TYPE_PREF_MANAGER.
        if ("SP_TYPE_PREF".equals(this.prefName)) {
            this.preferences =
                    context.getSharedPreferences("state_info", Context.MODE_PRIVATE);
        } else if ("SP_TYPE_PREF_PERSISTENT".equals(this.prefName)) {
            this.preferences =
                    context.getSharedPreferences(
                            "persistent_info",
                            Context.MODE_PRIVATE);
        } else if ("SP_TYPE_ENTERPRISE_PREF".equals(this.prefName)) {
            this.preferences =
                    context.getSharedPreferences(
                            "enterprise_update_status",
                            Context.MODE_PRIVATE);
        } else if ("SP_TYPE_PREF_MANAGER".equals(this.prefName)) {
            // For the manager name the mode picks the file, from 1 for update_status up to 5 for
            // app_feature.
            switch (prefMode) {
                default: // mode 0 and any unlisted mode lead here
                    this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    break;
                case 1:
                    this.preferences =
                            context.getSharedPreferences(
                                    "update_status",
                                    Context.MODE_PRIVATE);
                    break;
                case 2:
                    this.preferences =
                            context.getSharedPreferences(
                                    "cur_ver",
                                    Context.MODE_PRIVATE);
                    break;
                case 3:
                    this.preferences =
                            context.getSharedPreferences(
                                    "new_ver",
                                    Context.MODE_PRIVATE);
                    break;
                case 4:
                    this.preferences =
                            context.getSharedPreferences(
                                    "state_tracker",
                                    Context.MODE_PRIVATE);
                    break;
                case 5:
                    this.preferences =
                            context.getSharedPreferences(
                                    "app_feature",
                                    Context.MODE_PRIVATE);
                    break;
            }
        } else if ("SP_TYPE_RECRUIT ".equals(this.prefName)) {
            this.preferences = context.getSharedPreferences("recruit_info", Context.MODE_PRIVATE);
        } else {
            // An unknown name is logged and still gets the default preferences, so reads and
            // writes work but land in the shared default file.
            Logger.warn("AbstractSharePref", "not support sp type: ".concat(prefName));
            this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Reads the implementation's private mFile field by reflection, only to put the file name
        // into the log tag. Any failure, such as a different implementation class, just logs the
        // exception and keeps the default tag.
        try {
            Field fieldOfPref = this.preferences.getClass().getDeclaredField("mFile");
            fieldOfPref.setAccessible(true);
            File file = (File) fieldOfPref.get(this.preferences);
            this.logTag = "AbstractSharePref(" + file.getName() + ")";
        } catch (Exception e) {
            Logger.warn(this.logTag, e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Forwards to the helper, or clears every key with a synchronous commit; the returned flag
     * says whether the change was written.
     */
    public final boolean clearAll() {
        boolean clear;
        if (OTAApplication.useConnectHelper) {
            clear =
                    OtaConnectHelper.callRemoveAllToSharedPreference(
                            this.context, this.prefName, this.prefMode);
        } else {
            clear = this.preferences.edit().clear().commit();
        }
        String msg = "clear all : " + clear;
        Logger.debug(this.logTag, msg);
        return clear;
    }

    /**
     * Returns null when the connect helper is in use.
     */
    public final SharedPreferences getPreferences() {
        return this.preferences;
    }

    public final boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public final boolean getBoolean(String key, boolean booleanDefault) {
        return getBooleanOrDefault(key, booleanDefault);
    }

    /**
     * Boxing the default lets readValue pick getBoolean from its runtime type.
     */
    public final boolean getBooleanOrDefault(String key, boolean booleanDefault) {
        return readValue(key, Boolean.valueOf(booleanDefault)).booleanValue();
    }

    public final float getFloat(String key) {
        return readValue(key, Float.valueOf(0.0f)).floatValue();
    }

    /**
     * The default comes before the key here, unlike the other getters.
     */
    public final int getIntOrDefault(int intDefault, String key) {
        return readValue(key, Integer.valueOf(intDefault)).intValue();
    }

    /**
     * A missing key reads as -1.
     */
    public final int getIntOrMinusOne(String key) {
        return getIntOrDefault(-1, key);
    }

    public final long getLongOrDefault(String key, long longDefault) {
        return readValue(key, Long.valueOf(longDefault)).longValue();
    }

    /**
     * Handles only string sets. A Set default reads through getStringSet directly, and a
     * SerializableSet default supplies its inner set as the default. Any other type returns the
     * default with a warning. Under the helper, the call passes true where readValue passes false.
     */
    public final <T> T readObject(String key, T defaultValue) {
        T value;
        if (OTAApplication.useConnectHelper) {
            value =
                    OtaConnectHelper.callReadFromSharedPreference(
                            this.context, this.prefName, this.prefMode, key, defaultValue, true);
        } else if (defaultValue instanceof Set) {
            value = (T) this.preferences.getStringSet(key, (Set<String>) defaultValue);
        } else if (defaultValue instanceof SerializableSet) {
            SerializableSet serializableSet = (SerializableSet) defaultValue;
            Set<String> result = this.preferences.getStringSet(key, serializableSet.getSet());
            value = (T) result;
        } else {
            Logger.warn(
                    this.logTag,
                    "readSP, not support type: " + defaultValue.getClass());
            value = defaultValue;
        }
        Logger.log(1, this.logTag, "read " + key + ":" + value);
        return value;
    }

    public final String getString(String key) {
        // A missing key reads as the empty string.
        return readValue(key, "");
    }

    public final String getStringOrDefault(String key, String stringDefault) {
        return readValue(key, stringDefault);
    }

    /**
     * The runtime type of the default chooses the typed getter, so readValue(key, 5) calls getInt
     * and readValue(key, 5L) calls getLong. A null default reads as a string with a null default.
     * Unsupported types, such as a Double, log a warning and return the default without touching
     * storage. If the stored value has a different type, the platform getter throws
     * ClassCastException.
     */
    public final <T> T readValue(String key, T defaultValue) {
        T value;
        if (OTAApplication.useConnectHelper) {
            value =
                    OtaConnectHelper.callReadFromSharedPreference(
                            this.context, this.prefName, this.prefMode, key, defaultValue, false);
        } else if (defaultValue instanceof Integer) {
            value = (T) Integer.valueOf(this.preferences.getInt(key, ((Integer) defaultValue)));
        } else if (defaultValue instanceof Boolean) {
            value = (T) Boolean.valueOf(this.preferences.getBoolean(key, ((Boolean) defaultValue)));
        } else if (defaultValue instanceof String) {
            value = (T) this.preferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = (T) Float.valueOf(this.preferences.getFloat(key, ((Float) defaultValue)));
        } else if (defaultValue instanceof Long) {
            value = (T) Long.valueOf(this.preferences.getLong(key, ((Long) defaultValue)));
        } else if (defaultValue == null) {
            value = (T) this.preferences.getString(key, null);
        } else {
            Logger.warn(
                    this.logTag,
                    "readSP, not support type: " + defaultValue.getClass());
            value = defaultValue;
        }
        Logger.log(1, this.logTag, "read " + key + ":" + value);
        return value;
    }

    /**
     * Like clearAll, this uses commit, so the result reports whether the removal was written.
     */
    public final boolean removeKey(String key) {
        boolean removeKey;
        if (OTAApplication.useConnectHelper) {
            removeKey =
                    OtaConnectHelper.callRemoveKeyToSharedPreference(
                            this.context, this.prefName, this.prefMode, key);
        } else {
            removeKey = this.preferences.edit().remove(key).commit();
        }
        String msg = "remove " + key + " ret:" + removeKey;
        Logger.log(1, this.logTag, msg);
        return removeKey;
    }

    /**
     * The put methods drop writeValue's boolean, so a failed write shows only in the log.
     */
    public final void putInt2(int intValue, String key) {
        writeValue(key, Integer.valueOf(intValue));
    }

    public final void putFloat2(String key, float floatValue) {
        writeValue(key, Float.valueOf(floatValue));
    }

    public final void putLong2(String key, long longValue) {
        writeValue(key, Long.valueOf(longValue));
    }

    public final void putString2(String key, String value) {
        writeValue(key, value);
    }

    public final void putBoolean2(String key, boolean booleanValue) {
        writeValue(key, Boolean.valueOf(booleanValue));
    }

    /**
     * Counterpart of readObject for string sets. A Set is stored as is, and a SerializableSet
     * stores its inner set. A null value passes null to putStringSet, which the platform treats as
     * removing the key. Any other type is refused with false.
     */
    public final <T> boolean writeObject(String key, T value) {
        boolean result;
        if (OTAApplication.useConnectHelper) {
            result =
                    OtaConnectHelper.callWriteToSharedPreference(
                            this.context, this.prefName, this.prefMode, key, value, true);
        } else if (value instanceof Set) {
            boolean newValue =
                    this.preferences
                            .edit()
                            .putStringSet(key, (Set<String>) value)
                            .commit();
            result = newValue;
        } else if (value == null) {
            boolean newValue = this.preferences.edit().putStringSet(key, null).commit();
            result = newValue;
        } else if (value instanceof SerializableSet) {
            SerializableSet serializableSet = (SerializableSet) value;
            boolean newValue =
                    this.preferences
                            .edit()
                            .putStringSet(key, serializableSet.getSet())
                            .commit();
            result = newValue;
        } else {
            Logger.warn(this.logTag, "not support type: " + value.getClass());
            result = false;
        }
        Logger.log(
                1,
                this.logTag,
                "write " + key + "=" + value + ", ret=" + result);
        return result;
    }

    /**
     * Picks the typed putter from the value's runtime type, commits synchronously and returns the
     * commit result. A null value goes through putString with null, which removes the key.
     * Unsupported types log a warning and return false with nothing written.
     */
    public final <T> boolean writeValue(String key, T value) {
        boolean result;
        if (OTAApplication.useConnectHelper) {
            result =
                    OtaConnectHelper.callWriteToSharedPreference(
                            this.context, this.prefName, this.prefMode, key, value, false);
        } else if (value instanceof Integer) {
            boolean newValue = this.preferences.edit().putInt(key, (Integer) value).commit();
            result = newValue;
        } else if (value instanceof Boolean) {
            boolean newValue =
                    this.preferences.edit().putBoolean(key, (Boolean) value).commit();
            result = newValue;
        } else if (value instanceof String) {
            boolean newValue = this.preferences.edit().putString(key, (String) value).commit();
            result = newValue;
        } else if (value instanceof Float) {
            boolean newValue = this.preferences.edit().putFloat(key, (Float) value).commit();
            result = newValue;
        } else if (value instanceof Long) {
            boolean newValue = this.preferences.edit().putLong(key, (Long) value).commit();
            result = newValue;
        } else if (value == null) {
            boolean newValue = this.preferences.edit().putString(key, null).commit();
            result = newValue;
        } else {
            Logger.warn(this.logTag, "not support type: " + value.getClass());
            result = false;
        }
        Logger.log(
                1,
                this.logTag,
                "write " + key + "=" + value + ", ret=" + result);
        return result;
    }

    /**
     * The default-first argument order matches getIntOrDefault.
     */
    public final int getInt(int intDefault, String key) {
        return getIntOrDefault(intDefault, key);
    }

    /**
     * A missing key gives -1.
     */
    public final int getInt(String key) {
        return getIntOrMinusOne(key);
    }

    public final long getLong(String key, long longDefault) {
        return getLongOrDefault(key, longDefault);
    }

    public final String getString(String key, String stringDefault) {
        return getStringOrDefault(key, stringDefault);
    }

    /**
     * A missing key gives the empty string.
     */
    public final String readString(String key) {
        return getString(key);
    }

    /**
     * Delegates to readObject, so a SerializableSet default works here as well as a plain Set.
     */
    public final <T> T getStringSet(String key, T defaultValue) {
        return readObject(key, defaultValue);
    }

    public final boolean remove(String key) {
        return removeKey(key);
    }

    /**
     * Value comes before key, as in putInt2.
     */
    public final void putInt(int intValue, String key) {
        putInt2(intValue, key);
    }

    public final void putLong(String key, long longValue) {
        putLong2(key, longValue);
    }

    public final void putString(String key, String value) {
        putString2(key, value);
    }

    /**
     * Performs the same write as putString.
     */
    public final void saveString(String key, String value) {
        putString2(key, value);
    }

    public final void putBoolean(String key, boolean booleanValue) {
        putBoolean2(key, booleanValue);
    }

    /**
     * Performs the same write as putBoolean.
     */
    public final void setBoolean(String key, boolean booleanValue) {
        putBoolean2(key, booleanValue);
    }

    /**
     * Unlike the other put aliases, this returns the write result.
     */
    public final <T> boolean putStringSet(String key, T value) {
        return writeObject(key, value);
    }

}
