package util;

import android.app.Activity;
import android.content.Intent;

import app.prefs.PersistentPrefStore;

import upgrade.CrossUpgradeChecker;

/**
 * The two destinations RouterActivity can send a tap to besides the main screen: the upgrade guide
 * app (when the system's what's-new setting matches this version) and the operation manual.
 */
public final class OtaUtils {
    private OtaUtils() {
    }

    /**
     * Opens the upgrade guide package; startActivity throws ActivityNotFoundException when no
     * activity there handles the action.
     */
    public static void routeDirectly(Activity activity) {
        Intent intent = new Intent("com.oplus.upgrade.ACTION.FROM.OTA");
        intent.setPackage("com.oplus.upgradeguide");
        intent.putExtra("enterFrom", "ota");
        // NEW_TASK lets the guide start as a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("upgradeType", PersistentPrefStore.getInstance().getInt(0, "ota_update_type"));
        intent.putExtra("OperationType", 1002);
        intent.putExtra("canShowFeedback", CrossUpgradeChecker.canShowGuide(activity));
        activity.startActivity(intent);
    }

    /**
     * Same launch as routeDirectly, aimed at the operation manual, without the entry source and
     * feedback extras.
     */
    public static void routeAlternately(Activity activity) {
        Intent intent = new Intent("com.oplus.operationManual.CUSTOM_LAUNCH");
        intent.setPackage("com.coloros.operationManual");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("upgradeType", PersistentPrefStore.getInstance().getInt(0, "ota_update_type"));
        intent.putExtra("OperationType", 1002);
        activity.startActivity(intent);
    }

    // ---- Lock-screen confirmation (install check) ----

    /** The install check was asked for by a settings switch ("...setting..." install entry). */
    public static boolean isFromSettings(String installEntry) {
        // Case-sensitive: an entry holding only "Setting" or "SETTING" does not match. Null gives
        // false.
        return installEntry != null && installEntry.contains("setting");
    }

    /** The install check was asked for before a download ("...Download..." install entry). */
    public static boolean isFromDownload(String installEntry) {
        // Case-sensitive as well: "download" in lower case does not match.
        return installEntry != null && installEntry.contains("Download");
    }

    /** Stores the confirmed entry, read back as "password_confirm_state". */
    public static void saveConfirmState(android.content.Context context, String state) {
        app.prefs.DefaultPrefStore.getInstance().putString("password_confirm_state", state);
    }

    /** The credential was confirmed for an install: the install goes on from its entry. */
    public static void saveInstallState(android.content.Context context, String installEntry) {
        // The entry is stored before the install starts from it.
        saveConfirmState(context, installEntry);
        ota.strategy.OtaStrategy.startInstallFromDialog(context, installEntry);
    }

    /** Check boxes and tips of the confirmation screens take the activity's accent colour. */
    public static void applyTheme(Activity activity, android.view.View view) {
        if (activity == null || view == null) {
            return;
        }
        android.util.TypedValue value = new android.util.TypedValue();
        // Without a colorAccent in the theme, the view is left unchanged.
        if (activity.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            // CompoundButton is a TextView subclass, so it has to be tested first. Otherwise check
            // boxes would get the link colour instead of a tint.
            if (view instanceof android.widget.CompoundButton) {
                ((android.widget.CompoundButton) view).setButtonTintList(android.content.res.ColorStateList.valueOf(value.data));
            } else if (view instanceof android.widget.TextView) {
                ((android.widget.TextView) view).setLinkTextColor(value.data);
            }
        }
    }

    /** Shows the title on the confirmation screen's action bar. */
    public static void setActionBarTitle(Activity activity, android.view.View root, String title) {
        if (activity == null) {
            return;
        }
        // Activities without a support action bar, AppCompat or not, get the window title instead.
        if (activity instanceof androidx.appcompat.app.AppCompatActivity
                && ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar() != null) {
            ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().setTitle(title);
        } else {
            activity.setTitle(title);
        }
    }
}
