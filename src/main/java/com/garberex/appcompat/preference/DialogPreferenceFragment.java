/*
 * Shows a ListPreference-like choice list as a full-screen, activity-style dialog with a toolbar
 * and an app bar over a ListView. K0 builds the dialog, stores it in the dialog field and sets
 * selectedIndex. DismissOnClickListener reads that field, and ChoiceAdapter both reads and writes
 * selectedIndex. HeaderSpaceTask is posted to pad the list below the app bar once layout is known.
 * T0 later applies the value at selectedIndex to the preference.
 */
package com.garberex.appcompat.preference;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.support.appcompat.R$drawable;
import com.support.appcompat.R$style;
import com.support.list.R$bool;
import com.support.list.R$id;
import com.support.list.R$layout;

import versions.OsVersionUtil;

public class DialogPreferenceFragment
        extends androidx.preference.c
{
    androidx.appcompat.app.n_2 dialog;
    int selectedIndex;

    @Override
    public final Dialog K0()
    {
        // The dialog is stored in the field first because the toolbar's DismissOnClickListener
        // dismisses it through this field.
        dialog = new ActivityStyleDialog(m(), R$style.Theme_COUI_ActivityDialog);
        androidx.appcompat.app.n_2 dialog1 = dialog;
        if(dialog1.getWindow() != null)
        {
            Window window = dialog1.getWindow();
            View decorView = window.getDecorView();
            // 1024 is SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; with a transparent status bar the content
            // draws behind it, so addStatusBarView adds a spacer.
            decorView.setSystemUiVisibility(1024);
            window.setStatusBarColor(0);
            int i = decorView.getSystemUiVisibility();
            int sdkInt = OsVersionUtil.getVersionCode();
            boolean flag = v().getBoolean(R$bool.list_status_white_enabled);
            // Status-bar icon handling runs only when the version code is at least 6 or is 0.
            if(sdkInt >= 6 || sdkInt == 0)
            {
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window color the system bars.
                window.addFlags(0x80000000);
                // In night mode -8209, which is ~8208, clears both light-bar flags (8192 status,
                // 16 navigation). Otherwise, without the white-status resource it sets light
                // status icons (8192), and with it sets 0x100, LAYOUT_STABLE.
                if(nightmode.NightModeUtil.isNightMode(dialog1.getContext()))
                    i &= -8209;
                else
                if(!flag)
                    i |= 8192;
                else
                    i |= 0x100;

                decorView.setSystemUiVisibility(i);
            }
        }
        View dialogView = LayoutInflater.from(m()).inflate(R$layout.coui_preference_listview, null);
        COUIToolbar toolbar = (COUIToolbar)dialogView.findViewById(R$id.toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(toolbar.getContext(), R$drawable.coui_back_arrow));
        toolbar.setNavigationOnClickListener(new DismissOnClickListener(this));
        AppBarLayout appBar = (AppBarLayout)dialogView.findViewById(R$id.abl);
        ListView listView = (ListView)dialogView.findViewById(R$id.coui_preference_listview);
        View dividerLine = dialogView.findViewById(R$id.divider_line);
        if(v().getBoolean(R$bool.is_dialog_preference_immersive))
            dividerLine.setVisibility(View.GONE);
        ViewCompat.h0(listView);
        addStatusBarView(appBar);
        // Posted so it runs after layout, when the app bar's measured height is nonzero.
        appBar.post(new HeaderSpaceTask(this, appBar, listView));
        // Without a preference no adapter is set, and selectedIndex keeps its default of 0.
        if((COUIActivityDialogPreference)P0() != null)
        {
            selectedIndex = ((COUIActivityDialogPreference)P0()).A0(((COUIActivityDialogPreference)P0()).E0());
            toolbar.setTitle(((COUIActivityDialogPreference)P0()).x0());
            ChoiceAdapter adapter = new ChoiceAdapter(this, m(), R$layout.coui_preference_listview_item, R$id.checkedtextview, ((COUIActivityDialogPreference)P0()).B0(), listView, dialog1);
            listView.setAdapter(adapter);
        }
        // Single-choice mode makes each setItemChecked call in ChoiceAdapter leave only one row
        // checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialog1.setContentView(dialogView);
        return dialog1;
    }

    // Puts a spacer as tall as the status bar at the top of the app bar.
    private void addStatusBarView(View view)
    {
        Context context = view.getContext();
        int i = -1;
        // The height comes from the framework's "android" package; an identifier of 0 means not
        // found, and the height then stays -1.
        int j = context.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(j > 0)
            try
            {
                i = context.getApplicationContext().getResources().getDimensionPixelSize(j);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        ImageView v = new ImageView(context);
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        // Full width; it is added at index 0 so it sits above the toolbar in the app bar.
        v.setLayoutParams(new ViewGroup.LayoutParams(-1, i));
        ((AppBarLayout)view).addView(v, 0, v.getLayoutParams());
    }

    /**
     * When flag is true and an index is selected, reads the D0 entry at selectedIndex as a string
     * and calls F0 with it only if h returns true.
     */
    @Override
    public final void T0(boolean flag)
    {
        COUIActivityDialogPreference preference = (COUIActivityDialogPreference)P0();
        if(flag && selectedIndex >= 0)
        {
            String s = ((COUIActivityDialogPreference)P0()).D0()[selectedIndex].toString();
            if(preference.h(s)) 
                preference.F0(s);
        }
    }

    /**
     * After the base call, calls H0 when P0 returns null.
     */
    @Override
    public void X()
    {
        super.X();
        if(P0() == null)
            H0();
    }
	
	/**
	 * Item IDs equal positions and are stable, so ListView check state by ID stays in line with
	 * positions.
	 */
	static class ChoiceArrayAdapter
            extends ArrayAdapter<CharSequence>
    {

        @Override
        public long getItemId(int position) 
		{
            return position;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        public ChoiceArrayAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
            // The Object[] is cast to CharSequence[], so an array of any other runtime type throws
            // ClassCastException.
            super(context, resource, textViewResourceId, (CharSequence[])objects);
        }
    }
	
}
