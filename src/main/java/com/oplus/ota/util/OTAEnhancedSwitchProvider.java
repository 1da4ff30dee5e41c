package com.oplus.ota.util;

import app.ota.core.NightUpdateSwitchController;

import com.oplus.settingstilelib.application.SwitchesProvider;

import java.util.ArrayList;

/**
 * Exposes a single NightUpdateSwitchController, built with this provider's context, to the settings switch
 * framework.
 */
public class OTAEnhancedSwitchProvider extends SwitchesProvider {
    @Override
    protected final ArrayList b() {
        final ArrayList arrayList = new ArrayList();
        arrayList.add(new NightUpdateSwitchController(getContext()));
        return arrayList;
    }
}
