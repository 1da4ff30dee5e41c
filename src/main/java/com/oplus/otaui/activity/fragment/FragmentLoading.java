/*
 * Fragment for the loading screen inside EntryActivity. It inflates fragment_loading, hides the
 * status text and fills the device name and version. It shows the progress container, sizes the
 * progress animation to 16 dp, and recolors it on dark backgrounds. Layout work sits in
 * adjustLayout so that view creation and configuration changes share it.
 */
package com.oplus.otaui.activity.fragment;

import com.oplus.ota.R;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garberex.appcompat.progressbar.COUICompProgressIndicator;
import com.oplus.anim.AnimationProperty;
import com.oplus.anim.SimpleColorFilter;
import com.oplus.common.OtaCommonUtil;
import com.oplus.otaui.activity.EntryActivity;
import app.util.Layer;
import value.Composition;
import ota.util.DeviceInfo;
import ota.util.Logger;
public class FragmentLoading extends Fragment {
    /**
     * Cast from the attached activity, so attaching this fragment to any other activity type
     * throws ClassCastException.
     */
    private EntryActivity activity;
    private View rootView;

    /**
     * Same main and version relayout as the idle fragment, plus the illustration and the
     * progress-layout listener; runs on view creation and on each configuration change.
     */
    private void adjustLayout() {
        OtaCommonUtil.relayoutMainLayout(this.activity, this.rootView, false);
        OtaCommonUtil.relayoutIllustration(this.activity, this.rootView);
        OtaCommonUtil.relayoutVersionArea(this.activity, this.rootView);
        OtaCommonUtil.setupProgressLayoutListener(this.activity, this.rootView);
    }

    @Override
    public final void onAttach(Activity activity2) {
        // Stored before super.onAttach, and not cleared in onDetach.
        this.activity = (EntryActivity) activity2;
        super.onAttach(activity2);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Logger.d("FragmentLoading", "onConfigurationChanged");
        adjustLayout();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Logger.d("FragmentLoading", "onCreateView");
        // The status text is set GONE (8) on this screen; the version text uses the same property
        // and fallback as the idle screen.
        this.rootView = layoutInflater.inflate(R.layout.fragment_loading, viewGroup, false);
        ((TextView) this.rootView.findViewById(R.id.genuine_text)).setVisibility(8);
        ((TextView) this.rootView.findViewById(R.id.device_name)).setText(DeviceInfo.getDeviceName());
        ((TextView) this.rootView.findViewById(R.id.version_label)).setText(R.string.current_version_label);
        ((TextView) this.rootView.findViewById(R.id.version_text)).setText(SystemProperties.get("persist.sys.oplus.ota_ver_display", OtaCommonUtil.getDefaultOtaVersion()));
        // 0 is View.VISIBLE, showing the container that holds the loading progress indicator.
        this.rootView.findViewById(R.id.progress_container).setVisibility(0);
        COUICompProgressIndicator cOUICompProgressIndicator = (COUICompProgressIndicator) this.rootView.findViewById(R.id.loading_text_progress);
        // Width and height of the indicator's animation view are both set from 16 dp through
        // OtaCommonUtil.dpToPx for this context, before the view is laid out.
        cOUICompProgressIndicator.getAnimationView().getLayoutParams().height = OtaCommonUtil.dpToPx(16, getContext());
        cOUICompProgressIndicator.getAnimationView().getLayoutParams().width = OtaCommonUtil.dpToPx(16, getContext());
        if (DeviceInfo.isDarkBackground()) {
            ((TextView) this.rootView.findViewById(R.id.device_name)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.rootView.findViewById(R.id.device_name)).setForceDarkAllowed(false);
            ((TextView) this.rootView.findViewById(R.id.loading_text)).setTextColor(Color.parseColor("#FFFFFF"));
            ((TextView) this.rootView.findViewById(R.id.loading_text)).setForceDarkAllowed(false);
            // On dark backgrounds the device name and loading text turn white, and the animation
            // gets a SimpleColorFilter in background_color for the layers matched by "**".
            cOUICompProgressIndicator.getAnimationView().addValueCallback(new Layer("**"), AnimationProperty.COLOR_FILTER, new Composition<>(new SimpleColorFilter(getResources().getColor(R.color.background_color))));
        }
        OtaCommonUtil.setupLogoImages(this.activity, this.rootView, false);
        adjustLayout();
        return this.rootView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The typeface is reapplied each time the fragment resumes, once the view exists.
        OtaCommonUtil.applyTypeface(getContext(), this.rootView);
        Logger.d("FragmentLoading", "onResume");
    }
}
