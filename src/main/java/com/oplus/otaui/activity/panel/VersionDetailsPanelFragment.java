/*
 * A bottom panel that shows a centered title in its toolbar and places a WebViewFragment in its
 * content area. When the custom panel background is enabled, it also colors itself for day or
 * night. It tells one registered listener when it is destroyed. initView does the theming first,
 * then sets up the toolbar, then calls loadWebView.
 */
package com.oplus.otaui.activity.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import c5.ThemeUtils;

import com.garberex.appcompat.panel.COUIPanelFragment;
import com.garberex.appcompat.panel.u_2;
import com.garberex.appcompat.toolbar.COUIToolbar;

import m5.WebViewFragment;

import r3.DarkModeUtils;
import ota.util.Logger;
public class VersionDetailsPanelFragment extends COUIPanelFragment {
    private OnPanelDismissListener mIOnPanelDismiss;

    public interface OnPanelDismissListener {
        void onDismiss();
    }

    @Override
    public void initView(View view) {
        // Tint both the panel content and its dialog with the theme-dependent panel color
        if (ThemeUtils.isCustomPanelBackgroundEnabled()) {
            // This cast assumes the parent fragment is a u_2; any other parent throws
            // ClassCastException here.
            com.garberex.appcompat.panel.j_2 panel =
                    (com.garberex.appcompat.panel.j_2) ((u_2) getParentFragment()).f0();
            // Each branch passes the same color resource to both calls, so the layout and the
            // panel always get the same color.
            if (DarkModeUtils.isNightMode(getActivity())) {
                getDraggableLinearLayout().setBackgroundColor(
                        getActivity().getResources().getColor(2131100575));
                panel.P0(getActivity().getResources()
                        .getColor(2131100575));
            } else {
                getDraggableLinearLayout().setBackgroundColor(
                        getActivity().getResources().getColor(2131100574));
                panel.P0(getActivity().getResources()
                        .getColor(2131100574));
            }
        }

        COUIToolbar toolbar = getToolbar();
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(getString(2131755623));
        toolbar.setIsTitleCenterStyle(true);

        loadWebView();
    }

    public void loadWebView() {
        // Each call builds a new WebViewFragment for the panel's content container id.
        WebViewFragment webFragment = new WebViewFragment();
        FragmentTransaction beginTransaction = getChildFragmentManager().i();
        beginTransaction.h(getContentResId(), webFragment);
        beginTransaction.d();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This keeps the fragment instance when the activity is re-created, so the listener field
        // survives a configuration change.
        this.setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Logger.d("VersionDetailsPanelFragment", "onDestroy");
        // No listener may have been set. Because the instance is retained, this does not run on a
        // configuration change.
        if (mIOnPanelDismiss != null) {
            mIOnPanelDismiss.onDismiss();
        }
        super.onDestroy();
    }

    /**
     * Only one listener is held. A later call replaces the earlier one, and passing null clears
     * it.
     */
    public void setOnPanelDismissListener(OnPanelDismissListener listener) {
        mIOnPanelDismiss = listener;
    }
}
