/*
 * Click listener holding a RecommendedItem. A click only calls getClass on it, which throws
 * NullPointerException if the item is null.
 */
package com.garberex.appcompat.preference;

import android.view.View;

final class RecommendedPreferenceClickListener implements View.OnClickListener
{
    final COUIRecommendedPreference.RecommendedItem recommendedPreference;

    @Override
    public final void onClick(View v)
    {
        recommendedPreference.getClass();
    }

    RecommendedPreferenceClickListener(COUIRecommendedPreference.RecommendedItem pref2)
    {
        recommendedPreference = pref2;
    }
}
