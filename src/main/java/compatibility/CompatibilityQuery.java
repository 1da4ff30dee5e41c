/*
 * Sends this device's OS and Android version strings to the ThirdkitSDK, first as an update
 * request and then as a query that carries a callback binder. Both version strings are derived
 * once, when the class loads, from stored preferences, so later preference changes are not seen by
 * this process. Query results arrive on QueryResultListener.onDataReady, which stores any
 * non-empty payload in preferences for CompatibilityUtil.getIncompatibleApps to parse.
 */
package compatibility;

import app.download.StringBuildHelper;
import app.prefs.DefaultPrefStore;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.thirdkit.listener.IQueryListener;
import com.oplus.thirdkit.sdk.ThirdkitSDK;

import ota.util.Logger;
import ota.util.LogMessageBuilder;
public final class CompatibilityQuery {


    private static final String osVersion;
    public final IQueryListener.Stub callback;
    private static final String androidVersion;

    static {
        String str;
        String realOsVersion = DefaultPrefStore.getInstance().getString("realOsVersion");
        // Spaces are removed and the first seven characters are dropped, so a stripped value of
        // ten characters yields "V" plus its last three, while seven or fewer yield just "V".
        String trimmedOs = realOsVersion.replace(" ", "");
        if (trimmedOs.length() > 7) {
            str = "V" + trimmedOs.substring(7);
        } else {
            str = "V";
            Logger.warn("CompatibilitySearch", "dbNewOS length not enough, dbNewOS = " + trimmedOs);
        }
        osVersion = str;
        StringBuildHelper.logDebugTwoStrings("osVersion: ", osVersion, "CompatibilitySearch");
        
        String realAndroidVersion = DefaultPrefStore.getInstance().getString("realAndroidVersion");
        String trimmedAndroid = realAndroidVersion.replace(" ", "");
        if (trimmedAndroid.length() > 7) {
            // Same trimming as above but with no "V" prefix; too short a value gives an empty
            // string.
            str = trimmedAndroid.substring(7);
        } else {
            str = "";
            Logger.warn("CompatibilitySearch", "dbNewAndroid length not enough, dbNewAndroid = " + trimmedAndroid);
        }
        androidVersion = str;
        StringBuildHelper.logDebugTwoStrings("androidVersion: ", androidVersion, "CompatibilitySearch");
    }

    public static int updateCompatibilityData(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("osVersion", osVersion);
        bundle.putString("androidVersion", androidVersion);
        int executed = ThirdkitSDK.execute(context, "updateCompabilityData", bundle);
        LogMessageBuilder.logValue("updateCompatibilityData execute ", executed, "CompatibilitySearch");
        return executed;
    }

    public CompatibilityQuery() {
        this.callback = new QueryResultListener();
    }

    public final int getCompatibilityData(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("osVersion", osVersion);
        bundle.putString("androidVersion", androidVersion);
        bundle.putBinder("callback", callback);
        // Unlike the update call, this one passes the callback, so results come back through
        // onDataReady rather than in the return value, which is only the SDK's status code.
        int executed = ThirdkitSDK.executeWithSort(context, "getCompabilityData", bundle);

        LogMessageBuilder.logValue("getCompabilityData execute ", executed, "CompatibilitySearch");
        return executed;
    }

    static final class QueryResultListener extends IQueryListener.Stub {
        @Override
        public final void onDataReady(String str) {
            Logger.d("CompatibilitySearch", "onDataReady value = " + str);
            if (!TextUtils.isEmpty(str)) {
                DefaultPrefStore.getInstance().writeValue("compability_search_result_incompatible_app", str);
            } else {
                Logger.d("CompatibilitySearch", "No data returned");
            }
        }

        public QueryResultListener() {}
    }
}
