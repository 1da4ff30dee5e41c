package upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import ota.util.DeviceInfo;

/**
 * Tells whether an update crosses a major version (a different Android version), which enables
 * the upgrade guide, the upgrade card, the invite page and the longer notification text.
 */
public final class CrossUpgradeChecker {
    private static final String GUIDE_PACKAGE = "com.coloros.operationManual";
    private static final String UPGRADE_GUIDE_PACKAGE = "com.oplus.upgradeguide";

    private CrossUpgradeChecker() {
    }

    private static String majorVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return "";
        }
        int dot = version.indexOf('.');
        // The major version is the text before the first dot, e.g. "13.1.0" gives "13". Without a
        // dot, or with a leading dot, the whole trimmed string is used.
        return (dot > 0 ? version.substring(0, dot) : version).trim();
    }

    private static boolean isInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The stored new version runs another Android major version than the installed system. */
    public static boolean isCrossVersionUpgrade(Context context) {
        String target = majorVersion(DefaultPrefStore.getInstance().getString("new_androidVersion"));
        String current = majorVersion(DeviceInfo.getAndroidVersion());
        // An empty version on either side, e.g. no stored new version, never counts as a
        // cross-version upgrade.
        return !target.isEmpty() && !current.isEmpty() && !target.equals(current);
    }

    public static boolean isCrossUpgrade(Context context) {
        return isCrossVersionUpgrade(context);
    }

    /** The last installed update was a cross-version one (set when its result was handled). */
    public static boolean isCrossUpgradeEnabled() {
        // This is separate from isCrossVersionUpgrade: it describes the update already installed,
        // not the one waiting.
        return PersistentPrefStore.getInstance().getBooleanOrDefault("is_cross_version_upgrade", false);
    }

    public static boolean canTriggerUpgradeCard() {
        return isCrossUpgradeEnabled();
    }

    /** The upgrade guide is offered after a cross-version upgrade when the guide app is present. */
    public static boolean canShowGuide(Context context) {
        // The guide needs a cross-version update that is already installed.
        return isCrossUpgradeEnabled() && isInstalled(context, GUIDE_PACKAGE);
    }

    /** The invite page is worth showing when a cross-version update is waiting. */
    public static boolean isUpgradeInviteNeeded(Context context) {
        // The invite needs a waiting cross-version update and the upgrade-guide app, not the
        // package canShowGuide checks.
        return isCrossVersionUpgrade(context) && isInstalled(context, UPGRADE_GUIDE_PACKAGE);
    }

    public static boolean isSupportInteract(Context context) {
        // This only checks that the upgrade-guide app is installed, whatever the versions.
        return isInstalled(context, UPGRADE_GUIDE_PACKAGE);
    }
}
