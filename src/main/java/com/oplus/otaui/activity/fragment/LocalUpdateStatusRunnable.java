/*
 * Runnable posted to the local update root view: it reads update_state (-1 when unset) and applies
 * it through updateButtonState.
 */
package com.oplus.otaui.activity.fragment;

import app.prefs.DefaultPrefStore;

final class LocalUpdateStatusRunnable implements Runnable {
    final FragmentLocalUpdate owner;

    LocalUpdateStatusRunnable(FragmentLocalUpdate outer) {
        owner = outer;
    }

    @Override
    public void run() {
        owner.updateButtonState(DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state"));
    }
}
