/*
 * Forwards a change on the data menu to OtaFeatureSelectFragment.onDownloadTypeChanged. It passes
 * along the fragment, the menu and the network type that was stored in Settings when this listener
 * was built.
 */
package app.ota.select;

import androidx.preference.Preference;

import com.garberex.appcompat.preference.COUIMenuPreference;

import java.io.Serializable;

public final class DownloadTypeListener implements Preference.OnPreferenceChangeListener {
    public final OtaFeatureSelectFragment fragment;
    public final COUIMenuPreference menuPreference;
    public final int networkType;

    public DownloadTypeListener(OtaFeatureSelectFragment fragment, COUIMenuPreference menuPreference, int networkType) {
        this.fragment = fragment;
        this.menuPreference = menuPreference;
        this.networkType = networkType;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object serializable) {
        int type = networkType;
        OtaFeatureSelectFragment.onDownloadTypeChanged(fragment, menuPreference, type, (Serializable) serializable);
        // Returning true lets the menu take the new value. The handler has already reread the
        // stored type and replaced this listener with one holding that type.
        return true;
    }
}
