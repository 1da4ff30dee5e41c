// Stand-in for the vendor responsive-UI library's ResponsiveUIFeature (not served by a registry):
// keeps the latest WindowFeature of a window in a LiveData.
package com.garberex.component.responsiveui;

import androidx.lifecycle.MutableLiveData;

import com.garberex.component.responsiveui.status.WindowFeature;

public class ResponsiveUIFeature {
    private final MutableLiveData<WindowFeature> windowFeature = new MutableLiveData<>();

    /** Window-change callback: publishes the new feature to the observers. */
    public static void a(ResponsiveUIFeature feature, WindowFeature update) {
        feature.windowFeature.postValue(update);
    }
}
