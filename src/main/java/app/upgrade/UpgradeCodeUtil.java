package app.upgrade;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The enterprise (custom build) upgrade data: the 6-digit upgrade/verify code the enterprise
 * console gives the device, the order id and custom version properties of the build, and the
 * switch with which the enterprise forbids system updates.
 */
public final class UpgradeCodeUtil {
    private static final String KEY_UPGRADE_CODE = "oplus_enterprise_upgrade_code";
    private static final String KEY_DISABLE_SYSTEM_UPDATE = "oplus_enterprise_disable_system_update";

    /** The stored upgrade code, or the given default when none is stored. */
    public static String getUpgradeCode(Context context, String defaultCode) {
        String code = Settings.Secure.getString(context.getContentResolver(), KEY_UPGRADE_CODE);
        // An empty stored code counts as none, so the default is returned.
        return TextUtils.isEmpty(code) ? defaultCode : code;
    }

    /** The code the enterprise service verifies; it is the stored upgrade code. */
    public static String getVerifyCode(Context context, String defaultCode) {
        return getUpgradeCode(context, defaultCode);
    }

    /** Starts with no code stored, so queries use the default one. */
    public static void initVerifyCode(Context context) {
        // Writes an empty string rather than removing the key; getUpgradeCode treats the two
        // alike.
        Settings.Secure.putString(context.getContentResolver(), KEY_UPGRADE_CODE, "");
    }

    public static String getOrderId() {
        // Each of these properties reads as empty when it is unset.
        return SystemProperties.get("ro.build.custom.order.id", "");
    }

    public static String getCustomOtaVersion() {
        return SystemProperties.get("ro.build.custom.version.ota", "");
    }

    public static String getCustomDefineVersion() {
        return SystemProperties.get("ro.custom.define.version", "");
    }

    /** True while the enterprise forbids system updates on this device. */
    public static boolean isUpdateForbidden(Context context) {
        // Only the value 1 forbids updates; unset or any other value allows them.
        return Settings.Secure.getInt(context.getContentResolver(), KEY_DISABLE_SYSTEM_UPDATE, 0) == 1;
    }

    public static boolean shouldDisableSystemUpdate(Context context) {
        // Same as isUpdateForbidden.
        return isUpdateForbidden(context);
    }
}
