/*
 * Runnable that re-reads the persisted update_state (-1 when unset) and passes it to
 * FragmentBusy.updateButtonState, so the refresh can be deferred.
 */
package com.oplus.otaui.activity.fragment;

import app.prefs.DefaultPrefStore;

final class BusyStatusRunnable implements Runnable {
    final FragmentBusy busy;

    BusyStatusRunnable(FragmentBusy busy2) {
        busy = busy2;
    }

    @Override
    public final void run() {
        busy.updateButtonState(DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state"));
    }
}
