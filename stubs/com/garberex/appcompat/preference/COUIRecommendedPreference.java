// Stand-in for the vendor widget library's COUIRecommendedPreference (com.garberex.appcompat.preference,
// not served by a registry): a preference card listing recommended entries, each a title with an
// optional click action.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;

import java.util.ArrayList;
import java.util.List;

public class COUIRecommendedPreference extends Preference {
    private final List<RecommendedItem> items = new ArrayList<>();

    public COUIRecommendedPreference(Context context) {
        super(context);
    }

    public COUIRecommendedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<RecommendedItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyChanged();
    }

    public List<RecommendedItem> getData() {
        return items;
    }

    /** One recommended entry. */
    public static class RecommendedItem {
        private final String title;
        private final View.OnClickListener listener;

        public RecommendedItem(String title, View.OnClickListener listener) {
            this.title = title;
            this.listener = listener;
        }

        public String getTitle() {
            return title;
        }

        public View.OnClickListener getListener() {
            return listener;
        }
    }
}
