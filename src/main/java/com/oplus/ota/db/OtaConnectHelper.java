/*
 * Static client helpers that read, write and remove entries of the OTA shared preferences, and
 * query the update engine state. They send Bundle requests through ContentProviderClient.call to
 * the provider at OTAExportUiProvider.contentUri. Each method packs its arguments under SP_ or
 * STRATEGY_ keys, acquires an unstable client, makes one call and closes the client on every path.
 * Exceptions from a missing provider or a null reply are caught and turned into the default value,
 * false or 0, so a result cannot show whether the call failed.
 */
package com.oplus.ota.db;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Bundle;

import ota.util.Logger;
import com.oplus.common.OtaCommonUtil;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

public class OtaConnectHelper implements Serializable {
    /**
     * spType, key and keyName select the stored entry. defaultValue travels in the request as
     * SP_DEFAULT_VALUE and is also returned when the reply lacks keyName. With isSet true,
     * defaultValue must be a Set, which is wrapped in SerializableSet; a non-Set throws
     * ClassCastException before the try, so it reaches the caller.
     */
    public static <T> T callReadFromSharedPreference(Context context, String spType, int key, String keyName, T defaultValue, boolean isSet) {
        Bundle extras = new Bundle();
        extras.putString("SP_TYPE", spType);
        extras.putInt("SP_TYPE_PREF_MANAGER_OTHER_SP", key);
        extras.putString("SP_KEY_KEY_NAME", keyName);
        if (isSet) {
            extras.putSerializable("SP_DEFAULT_VALUE", new SerializableSet((Set) defaultValue));
        } else {
            OtaCommonUtil.putObjectToBundle(extras, "SP_DEFAULT_VALUE", defaultValue);
        }
        extras.putBoolean("SP_JUDGE_Set", isSet);
        Logger.log(2, "OtaConnectHelper", "try to read from ota sp, the trans data[extras]: " + extras.toString());
        // An unstable client means that if the provider's process dies, the failure arrives here
        // as an exception instead of also killing the calling process.
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(OTAExportUiProvider.contentUri);
        try {
            // A null client throws NullPointerException here, which the catch turns into the
            // default value; a null reply Bundle ends the same way.
            Objects.requireNonNull(contentProviderClient);
            Object resultEntry = contentProviderClient.call("SP_METHOD", "SP_METHOD_READ", extras).get(keyName);
            if (resultEntry == null) {
                Logger.e("OtaConnectHelper", "bundle has not data,return defalut value.");
            } else {
                // The cast is unchecked because of erasure, so a stored value of another type is
                // returned as is and fails only where the caller uses it as T.
                defaultValue = (T) resultEntry;
            }
            contentProviderClient.close();
            return defaultValue;
        } catch (Exception e) {
            Logger.e("OtaConnectHelper", e.getMessage());
            e.printStackTrace();
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
            return defaultValue;
        } catch (Throwable th) {
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
            throw th;
        }
    }

    /**
     * Uses the same request layout as the read, with obj as the value to store; here SP_JUDGE_Set
     * goes through putObjectToBundle rather than putBoolean. Returns the reply's SP_RETURN flag,
     * or false when it is absent or the call fails.
     */
    public static <T> boolean callWriteToSharedPreference(Context context, String spType, int key, String keyName, T obj, boolean isSet) {
        Bundle extras = new Bundle();
        extras.putString("SP_TYPE", spType);
        extras.putInt("SP_TYPE_PREF_MANAGER_OTHER_SP", key);
        extras.putString("SP_KEY_KEY_NAME", keyName);
        if (isSet) {
            extras.putSerializable("SP_DEFAULT_VALUE", new SerializableSet((Set) obj));
        } else {
            OtaCommonUtil.putObjectToBundle(extras, "SP_DEFAULT_VALUE", obj);
        }
        OtaCommonUtil.putObjectToBundle(extras, "SP_JUDGE_Set", isSet);
        Logger.log(2, "OtaConnectHelper", "try to write ota sp, the trans data[extras]: " + extras.toString());
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(OTAExportUiProvider.contentUri);
        try {
            Objects.requireNonNull(contentProviderClient);
            boolean result = contentProviderClient.call("SP_METHOD", "SP_METHOD_WRITE", extras).getBoolean("SP_RETURN", false);
            Logger.log(2, "OtaConnectHelper", "write : " + result);
            contentProviderClient.close();
            return result;
        } catch (Exception e) {
            Logger.e("OtaConnectHelper", e.getMessage());
            e.printStackTrace();
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
            return false;
        } catch (Throwable th) {
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
            throw th;
        }
    }

    /**
     * Asks the provider to delete keyName from the selected store; the result is true only when
     * the reply's SP_RETURN is true.
     */
    public static boolean callRemoveKeyToSharedPreference(Context context, String spType, int key, String keyName) {
        Bundle extras = new Bundle();
        extras.putString("SP_TYPE", spType);
        extras.putInt("SP_TYPE_PREF_MANAGER_OTHER_SP", key);
        extras.putString("SP_KEY_KEY_NAME", keyName);
        Logger.log(2, "OtaConnectHelper", "try to write ota sp, the trans data[extras]: " + extras.toString());
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(OTAExportUiProvider.contentUri);
        try {
            Objects.requireNonNull(contentProviderClient);
            boolean result = contentProviderClient.call("SP_METHOD", "SP_METHOD_REMOVE_KEY", extras).getBoolean("SP_RETURN", false);
            Logger.log(2, "OtaConnectHelper", "call remove [" + keyName + "] : " + result);
            contentProviderClient.close();
            return result;
        } catch (Exception e) {
            Logger.e("OtaConnectHelper", e.getMessage());
            e.printStackTrace();
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
            return false;
        } catch (Throwable th) {
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
            throw th;
        }
    }

    /**
     * Clears every entry of the store chosen by spType and key; no key name is sent.
     */
    public static boolean callRemoveAllToSharedPreference(Context context, String spType, int key) {
        Bundle extras = new Bundle();
        extras.putString("SP_TYPE", spType);
        extras.putInt("SP_TYPE_PREF_MANAGER_OTHER_SP", key);
        Logger.log(2, "OtaConnectHelper", "try to write ota sp, the trans data[extras]: " + extras.toString());
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(OTAExportUiProvider.contentUri);
        try {
            Objects.requireNonNull(contentProviderClient);
            boolean result = contentProviderClient.call("SP_METHOD", "SP_METHOD_REMOVE_ALL", extras).getBoolean("SP_RETURN", false);
            Logger.log(2, "OtaConnectHelper", "removeAll : " + result);
            contentProviderClient.close();
            return result;
        } catch (Exception e) {
            Logger.e("OtaConnectHelper", e.getMessage());
            e.printStackTrace();
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
            return false;
        } catch (Throwable th) {
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
            throw th;
        }
    }

    /**
     * Returns the reply's STRATEGY_RETURN int. The result is 0 both for a failed call and when the
     * reply omits the key, so it cannot be told apart from a stored 0. The finally block closes
     * the client on both paths.
     */
    public static int callGetUpdateEngineState(Context context) {
        int returnInt;
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(OTAExportUiProvider.contentUri);
        try {
            Objects.requireNonNull(contentProviderClient);
            returnInt = contentProviderClient.call("STRATEGY_METHOD", "STRATEGY_METHOD_GET_UPDATE_ENGINE_STATE", new Bundle()).getInt("STRATEGY_RETURN", 0);
            Logger.log(2, "OtaConnectHelper", "callGetUpdateEngineState ret : " + returnInt);
            return returnInt;
        } catch (Exception e) {
            Logger.e("OtaConnectHelper", e.getMessage());
            e.printStackTrace();
            return 0;
        } finally {
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
    }
}
