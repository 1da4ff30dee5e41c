/*
 * Preference fragment that builds its list from a COUI recycler layout and keeps one
 * PreferenceDividerDecoration tied to the current preference screen. It also opens COUI dialog
 * fragments for dialog-style preferences. Setting a new screen replaces the decoration, O detaches
 * it from its screen, and Z rebuilds it if detached before re-adding it to G0(). Every add of the
 * decoration is gated by decorationEnabled.
 */
package com.garberex.appcompat.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.support.list.R;

public class PreferenceListFragment extends androidx.preference.f_2
{
    private PreferenceDividerDecoration itemDecoration;

    private boolean decorationEnabled = true;

    @Override
    public void I0() {} 

    @Override
    public final RecyclerView J0(LayoutInflater inflater, ViewGroup parent)
    {
        // attachToRoot is false because the recycler view is returned for the caller to attach.
        COUIRecyclerView mRecyclerView = (COUIRecyclerView)inflater.inflate(R.layout.coui_preference_recyclerview, parent, false);

        mRecyclerView.setEnablePointerDownAction(false);

        q();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(1));
        // Opts this list out of the system's automatic force-dark recoloring.
        mRecyclerView.setForceDarkAllowed(false);
        return (RecyclerView)mRecyclerView;
    }

    @Override
    public final View M(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mLayoutView = super.M(inflater, container, savedInstanceState);
        K0(null);
        L0(0);
        return mLayoutView;
    }

    @Override
    public final void M0(PreferenceScreen preferenceScreen)
    {
        // Setting the same screen again is a no-op, so the decoration isn't rebuilt.
        if (preferenceScreen == H0()) {
            return;
        }
        super.M0(preferenceScreen);
        // The old decoration is removed first so the old and new decorations don't both draw on
        // the list.
        if ((itemDecoration != null) && (G0() != null)) {
            G0().removeItemDecoration(itemDecoration);
        }
        itemDecoration = new PreferenceDividerDecoration(q(), preferenceScreen);
        if ((G0() != null) && (decorationEnabled)) {
            G0().addItemDecoration(itemDecoration);
        }
    }

    @Override
    public final void O()
    {
        if (itemDecoration != null) {
            // Clearing the screen makes the decoration's h, i and l return 0 or false from here
            // on.
            itemDecoration.detachScreen();
        }
        super.O();
    }

    @Override
    public void Z(View view, Bundle savedInstanceState)
    {
        super.Z(view, savedInstanceState);
        if ((G0() != null) && (itemDecoration != null) && (decorationEnabled))
        {
            // The decoration is removed and re-added so the list holds it once. A decoration
            // detached by O is rebuilt here with the screen from H0().
            G0().removeItemDecoration(itemDecoration);
            if (itemDecoration.getPreferenceScreen() == null) {
                itemDecoration = new PreferenceDividerDecoration(q(), H0());
            }
            G0().addItemDecoration(itemDecoration);
        }
    }

    @Override
    public final void e(Preference preference)
    {
        // If a fragment with the dialog tag is already present, no second dialog is opened.
        if (r().S("androidx.preference.PreferenceFragment.DIALOG") != null) {
            return;
        }

        // Checks run in order and the first matching type wins, so ListPreference is the last
        // dialog case before falling back to super.e. Each branch passes the preference's p()
        // value under "key" in a one-entry Bundle, then calls D0 with this fragment and O0 with
        // r().
        if ((preference instanceof COUIActivityDialogPreference))
        {
            String key = preference.p();

            androidx.preference.e_2  dialogFragment = new DialogPreferenceFragment();

            Bundle args = new Bundle(1);
            args.putString("key", key);
            dialogFragment.w0(args);

             dialogFragment.D0(this);
             dialogFragment.O0(r());
            return;
        }

        if ((preference instanceof COUIEditTextPreference))
        {
            String key = preference.p();

            androidx.preference.e_2  infra = new EditTextPreferenceDialogFragment();

            Bundle args = new Bundle(1);
            args.putString("key", key);
            infra.w0(args);

             infra.D0(this);
             infra.O0(r());
            return;
        }

        if ((preference instanceof COUIMultiSelectListPreference))
        {
            String key = preference.p();

            androidx.preference.e_2  pref = new MultiSelectListPreferenceDialogFragment();

            Bundle args = new Bundle(1);
            args.putString("key", key);
            pref.w0(args);

             pref.D0(this);
             pref.O0(r());
            return;
        }

        if ((preference instanceof ListPreference))
        {
            String key = preference.p();

            androidx.preference.e_2  pref = new ListPreferenceDialogFragment();

            Bundle args = new Bundle(1);
            args.putString("key", key);
            pref.w0(args);

             pref.D0(this);
             pref.O0(r());
        }
        else
        {
            super.e(preference);
        }
    }
}
