package core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.oplus.otaui.activity.EntryActivity;

/**
 * Whether the system-update feature is switched off on this device: the update entry screen has
 * been disabled through the package manager (by the system or a device policy).
 */
public final class OtaFeatureState {
    private static volatile OtaFeatureState sInstance;

    private final Context mContext;

    private OtaFeatureState(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static OtaFeatureState getInstance(Context context) {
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
        int state = mContext.getPackageManager().getComponentEnabledSetting(
                new ComponentName(mContext, EntryActivity.class));
        return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }
}
