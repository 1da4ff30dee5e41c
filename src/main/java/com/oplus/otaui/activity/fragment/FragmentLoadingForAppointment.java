/*
 * Builds in code, rather than from a layout, a frame holding one spinning progress bar centred in
 * it.
 */
package com.oplus.otaui.activity.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The loading indicator shown over the appointment page while it loads.
 */
public class FragmentLoadingForAppointment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ProgressBar progress = new ProgressBar(inflater.getContext());
        // Indeterminate: it spins without a value, since nothing here reports progress.
        progress.setIndeterminate(true);
        // WRAP_CONTENT with Gravity.CENTER keeps the bar at its own size in the middle of the
        // frame.
        root.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Returned without being added to container, since the framework attaches it.
        return root;
    }
}
