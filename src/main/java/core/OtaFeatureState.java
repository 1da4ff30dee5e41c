package core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the system-update feature is switched off on this device: the update entry screen has
 * been disabled through the package manager (by the system or a device policy).
 */
public final class OtaFeatureState {
    /** The update entry screen, whose enabled state switches the feature. */
    private static final String ENTRY_ACTIVITY = "com.oplus.otaui.activity.EntryActivity";

    private static volatile OtaFeatureState sInstance;

    private final Context mContext;

    private OtaFeatureState(Context context) {
        // The application context is kept, so the singleton holds no activity; the given context
        // is only the fallback.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static OtaFeatureState getInstance(Context context) {
        // Double-checked locking on the volatile field builds one instance; contexts passed later
        // are ignored.
        if (sInstance == null) {
            synchronized (OtaFeatureState.class) {
                if (sInstance == null) {
                    sInstance = new OtaFeatureState(context);
                }
            }
        }
        return sInstance;
    }

    public boolean isFeatureDisabled() {
        // Read on every call, so a change made while the app runs shows at once. Default and
        // enabled states both count as on.
        int state = mContext.getPackageManager().getComponentEnabledSetting(
                new ComponentName(mContext.getPackageName(), ENTRY_ACTIVITY));
        return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }
}
