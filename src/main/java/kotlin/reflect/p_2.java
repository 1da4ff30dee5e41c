package kotlin.reflect;

import android.graphics.Path;
import android.graphics.RectF;

import app.prefs.DefaultPrefStore;
import app.sota.InstallRecordAppBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's own obfuscated helper class (no class of the Kotlin library has this name); it holds the
 * debug-log switch that Logger and LogSwitchObserver keep in step with Logger.debugEnabled, and the
 * device-ID service flags of DeviceIdHelper.
 */
public final class p_2 {
    /**
     * Volatile, so a switch made on one thread is seen by logging on the others.
     */
    public static volatile boolean debugLogEnabled;

    /**
     * Device-ID services, as DeviceIdHelper found them: the OpenID service is installed and was
     * checked, the StdID service is installed and was checked, and the StdID service is the one in
     * use.
     */
    public static volatile boolean openIdSupported, openIdChecked, stdIdSupported, stdIdChecked, useStdId;

    /** Preference key of the last SOTA install records, stored as a JSON list. */
    private static final String KEY_SOTA_INSTALL_RECORDS = "sota_install_records";

    /** The install records last saved by saveInstallRecords; an empty list when none are stored. */
    public static ArrayList<InstallRecordAppBean> loadInstallRecords() {
        String json = DefaultPrefStore.getInstance().getStringOrDefault(KEY_SOTA_INSTALL_RECORDS, "");
        // A missing or empty preference means no records, not a parse error.
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the element type, so Gson builds InstallRecordAppBean items rather
        // than maps.
        ArrayList<InstallRecordAppBean> records = new Gson().fromJson(json,
                new TypeToken<ArrayList<InstallRecordAppBean>>() { }.getType());
        // Gson returns null for the JSON text "null", which also gives an empty list.
        return records != null ? records : new ArrayList<>();
    }

    /** Replaces the stored install records with the given list. */
    public static void saveInstallRecords(ArrayList<InstallRecordAppBean> records) {
        // Null is saved as "[]", so loading never meets stored null text.
        DefaultPrefStore.getInstance().putString2(KEY_SOTA_INSTALL_RECORDS,
                new Gson().toJson(records != null ? records : new ArrayList<InstallRecordAppBean>()));
    }

    /** The device ID from the service in use: StdID when useStdId is set, else OpenID. */
    public static String getDuid(android.content.Context context) {
        // Only useStdId picks the source; the supported and checked flags are not consulted here.
        return useStdId ? stdid.StdIdHelper.Instance.INSTANCE.getDuid(context)
                : openid.OpenIdHelper.Holder.INSTANCE.getDuid(context);
    }

    /** The StdID service is installed. */
    public static boolean isStdIdSupported() {
        return stdIdSupported;
    }

    /** The OpenID service is installed. */
    public static boolean isOpenIdSupported() {
        return openIdSupported;
    }

    /** Debug log line, written only while the debug-log switch is on. */
    public static void debugLog(String tag, String msg) {
        if (debugLogEnabled) {
            android.util.Log.d(tag, msg);
        }
    }

    /** Resets path to a rounded rectangle over rect with the given corner radius. */
    public static Path roundRectPath(Path path, RectF rect, float radius) {
        // Reset first so earlier contours do not remain. The same Path can then be reused on every
        // draw.
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        return path;
    }

    /** Class of the mobile data network: 1 for 2G (GPRS, EDGE, CDMA, 1xRTT, iDEN, GSM), 0 otherwise. */
    public static int getMobileNetworkClass(android.content.Context context) {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        if (tm == null) {
            // No telephony service counts as not 2G.
            return 0;
        }
        // Only the current data network counts. Every other type, including unknown and 3G or
        // later, gives 0.
        switch (tm.getDataNetworkType()) {
            case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
            case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
            case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
            case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
            case android.telephony.TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            default:
                return 0;
        }
    }
}
