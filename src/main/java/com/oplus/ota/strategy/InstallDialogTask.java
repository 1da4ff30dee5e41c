/*
 * Wraps OtaCommonUtil.showInstallNotification for a stored context as a Runnable, so
 * StrategyReceiver can post the install notification from a separate thread.
 */
package com.oplus.ota.strategy;

import android.content.Context;

import com.oplus.common.OtaCommonUtil;

final class InstallDialogTask implements Runnable {
    final Context context;

    InstallDialogTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        OtaCommonUtil.showInstallNotification(context);
    }
}
