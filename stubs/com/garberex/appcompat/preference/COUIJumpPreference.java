// Stand-in for the vendor widget library's COUIJumpPreference (com.garberex.appcompat.preference,
// not served by a registry): a preference row that opens another screen (its intent) when tapped.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class COUIJumpPreference extends Preference {

    public COUIJumpPreference(Context context) {
        super(context);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
