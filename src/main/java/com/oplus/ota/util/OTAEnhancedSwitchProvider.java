package com.oplus.ota.util;

import core.OtaSwitch;

import com.oplus.settingstilelib.application.SwitchesProvider;

import java.util.ArrayList;

/**
 * Exposes a single OtaSwitch, built with this provider's context, to the settings switch
 * framework.
 */
public class OTAEnhancedSwitchProvider extends SwitchesProvider {
    @Override
    protected final ArrayList b() {
        final ArrayList arrayList = new ArrayList();
        arrayList.add(new OtaSwitch(getContext()));
        return arrayList;
    }
}
