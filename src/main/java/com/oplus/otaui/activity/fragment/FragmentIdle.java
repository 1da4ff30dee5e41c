/*
 * Fragment for the up-to-date screen. It inflates fragment_idle and fills the status text, device
 * name and current version, switching the text to white on dark backgrounds. The same two relayout
 * calls run on view creation and on each configuration change, and the typeface is reapplied on
 * every resume.
 */
package com.oplus.otaui.activity.fragment;

import com.oplus.ota.R;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemProperties;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oplus.common.OtaCommonUtil;
import ota.util.DeviceInfo;
import ota.util.Logger;
public class FragmentIdle extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; the relayout helpers receive it, so any call
     * outside that window passes null.
     */
    private Activity activity;
    /**
     * Null until onCreateView runs; onConfigurationChanged and onResume both use it.
     */
    private View rootView;

    @Override
    public final void onAttach(Activity activity2) {
        super.onAttach(activity2);
        this.activity = activity2;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Logger.d("FragmentIdle", "onConfigurationChanged");
        OtaCommonUtil.relayoutMainLayout(this.activity, this.rootView, false);
        OtaCommonUtil.relayoutVersionArea(this.activity, this.rootView);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TransitionInflater from = TransitionInflater.from(getContext());
        // Shared element enter and return transitions both use the platform fade, lasting 600 ms.
        long j = 600;
        setSharedElementEnterTransition(from.inflateTransition(android.R.transition.fade).setDuration(j));
        setSharedElementReturnTransition(from.inflateTransition(android.R.transition.fade).setDuration(j));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Logger.d("FragmentIdle", "onCreateView");
        this.rootView = layoutInflater.inflate(R.layout.fragment_idle, viewGroup, false);
        ((TextView) this.rootView.findViewById(R.id.genuine_text)).setText(R.string.system_up_to_date);
        ((TextView) this.rootView.findViewById(R.id.device_name)).setText(DeviceInfo.getDeviceName());
        ((TextView) this.rootView.findViewById(R.id.version_label)).setText(R.string.current_version_label);
        // Uses OtaCommonUtil's default version when the system property is unset.
        String str = SystemProperties.get("persist.sys.oplus.ota_ver_display", OtaCommonUtil.getDefaultOtaVersion());
        ((TextView) this.rootView.findViewById(R.id.version_text)).setText(str);
        // White text with force dark disabled keeps the system's force dark mode from recoloring
        // these labels on a dark background.
        if (DeviceInfo.isDarkBackground()) {
            ((TextView) this.rootView.findViewById(R.id.genuine_text)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.rootView.findViewById(R.id.genuine_text)).setForceDarkAllowed(false);
            ((TextView) this.rootView.findViewById(R.id.device_name)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.rootView.findViewById(R.id.device_name)).setForceDarkAllowed(false);
        }
        // Logos are set up before layout; both relayout calls are repeated in
        // onConfigurationChanged.
        OtaCommonUtil.setupLogoImages(this.activity, this.rootView, false);
        OtaCommonUtil.relayoutMainLayout(this.activity, this.rootView, false);
        OtaCommonUtil.relayoutVersionArea(this.activity, this.rootView);
        return this.rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        OtaCommonUtil.applyTypeface(getContext(), this.rootView);
    }
}
