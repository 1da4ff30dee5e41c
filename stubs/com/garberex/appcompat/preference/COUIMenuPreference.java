// Stand-in for the vendor widget library's COUIMenuPreference (com.garberex.appcompat.preference,
// not served by a registry): a list preference whose choices open as a pop-up menu. Here it is a
// plain AndroidX ListPreference.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class COUIMenuPreference extends ListPreference {

    public COUIMenuPreference(Context context) {
        super(context);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
