/*
 * A fragment that only inflates the activity_opex_loading layout and logs when it is constructed
 * and when it resumes. It keeps no state and reacts to no input.
 */
package com.oplus.otaui.activity.fragment.opex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.ota.R;

import ota.util.Logger;
public class FragmentOpexLoading extends Fragment {
    private static final String TAG = "FragmentOpexLoading";

    public FragmentOpexLoading() {
        Logger.d(TAG, "FragmentOpexLoading add");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.activity_opex_loading, viewGroup, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
    }

    @Override
    public String toString() {
        // This returns a fixed string because the fragment has no fields worth printing.
        return "FragmentOpexLoading{}";
    }
}
