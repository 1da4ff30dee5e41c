/*
 * Reacts to a change in whatever content it is registered for by asking UpgradeCodeUtil whether
 * system update should be disabled. When it should, it starts the OTA service component with the
 * disable action.
 */
package ota.strategy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import ota.util.Logger;
import app.upgrade.UpgradeCodeUtil;

public final class SettingsDbObserver extends ContentObserver {
    private Context context;

    public SettingsDbObserver(Context context) {
        // A Handler built without a looper binds to the constructing thread's Looper, so that
        // thread must have one, and onChange runs on it.
        super(new Handler());
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Logger.errorWithTag("SettingsDBObserver", "onChange ,selfChange: " + selfChange);
        if (UpgradeCodeUtil.shouldDisableSystemUpdate(context)) {
            Intent intent = new Intent();
            intent.setAction("oplus.intent.action.OTA_DISABLE_SYSTEM_UPDATE");
            intent.setComponent(new ComponentName("com.oplus.ota", "com.oplus.ota.service.OTAService"));
            context.startService(intent);
        }
    }
}
