/*
 * Switch preference that restyles its title and summary after the base class binds the row. Both
 * views are looked up by id in the item view, and each is changed only when it is found.
 */
package com.oplus.otaui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.thirdkit.sdk.R;

public class UpdateAtNightCOUISwitchPreference extends COUISwitchPreference {
    public UpdateAtNightCOUISwitchPreference(Context context) {
        super(context);
    }

    public UpdateAtNightCOUISwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdateAtNightCOUISwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UpdateAtNightCOUISwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        // This runs first so that the colors and visibility set below override what the base
        // binding applied.
        super.onBindViewHolder(holder);
        TextView summary = (TextView) holder.itemView.findViewById(com.oplus.thirdkit.sdk.R.id.coui_preference_summary);
        TextView title = (TextView) holder.itemView.findViewById(R.id.title);
        // A non-empty summary is shown in the third text color; an empty or null summary hides the
        // view with GONE so it takes no space.
        if (summary != null) {
            CharSequence summaryText = getSummary();
            if (!TextUtils.isEmpty(summaryText)) {
                summary.setText(summaryText);
                summary.setVisibility(View.VISIBLE);
                summary.setTextColor(getContext().getColor(R.color.o_third_text_color));
            } else {
                summary.setVisibility(View.GONE);
            }
        }
        // The title always gets the main text color when it is present.
        if (title != null) {
            title.setTextColor(getContext().getColor(R.color.o_main_text_color));
        }
    }
}
