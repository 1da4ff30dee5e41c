/*
 * Fallback screen shown when the update page cannot load. onCreateView inflates the no-Wi-Fi
 * layout, shows the current display version and a link-hint tip, and hides the info text and
 * scroll view (8 is View.GONE). The activity captured in onAttach is used for logo setup and for
 * the main and loading-info relayouts. onConfigurationChanged repeats those relayouts so the
 * layout follows the new configuration.
 */
package com.oplus.otaui.activity.fragment;

import com.oplus.ota.R;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ota.util.DeviceInfo;
import ota.util.Logger;
import com.oplus.common.OtaCommonUtil;

public class FragmentNoWifi extends Fragment {
    private Activity activity;
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach and never cleared afterwards.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Logger.d("FragmentNoWifi", "onConfigurationChanged");
        OtaCommonUtil.relayoutMainLayout(this.activity, this.rootView, false);
        OtaCommonUtil.relayoutLoadingInfo(this.activity, this.rootView);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Logger.d("FragmentNoWifi", "onCreateView");
        View inflate = layoutInflater.inflate(R.layout.activity_nowifi, viewGroup, false);
        this.rootView = inflate;
        ((TextView) inflate.findViewById(R.id.info)).setVisibility(8);
        ((TextView) this.rootView.findViewById(R.id.version)).setText(DeviceInfo.getDisplayVersion());
        ((TextView) this.rootView.findViewById(R.id.tip)).setText(R.string.updater_tips_setting_link_nowifi_hint);
        this.rootView.findViewById(R.id.scrollview).setVisibility(8);

        // The version text is forced to white with force-dark disabled, so the system dark theme
        // does not recolour it.
        if (DeviceInfo.useLightVersionText()) {
            ((TextView) this.rootView.findViewById(R.id.version)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.rootView.findViewById(R.id.version)).setForceDarkAllowed(false);
        }

        OtaCommonUtil.setupLogoImages(this.activity, this.rootView, false);
        OtaCommonUtil.relayoutMainLayout(this.activity, this.rootView, false);
        OtaCommonUtil.relayoutLoadingInfo(this.activity, this.rootView);
        return this.rootView;
    }

    @Override
    public String toString() {
        return "FragmentNoWifi{}";
    }
}
