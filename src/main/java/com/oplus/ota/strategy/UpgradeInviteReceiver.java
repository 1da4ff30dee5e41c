/*
 * Opens EntryActivity in a fresh task when the upgrade-invite start-update broadcast arrives,
 * tagging the launch with a button_click extra; every other action is ignored.
 */
package com.oplus.ota.strategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oplus.otaui.activity.EntryActivity;

import ota.util.Logger;
public class UpgradeInviteReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.d("UpgradeInviteReceiver", "ota get the action: " + action);
        switch (action) {
            case "oplus.intent.action.UPGRADE_INVITE_START_UPDATE":
                Intent intentOTA = new Intent(context, EntryActivity.class);
                // NEW_TASK is required to start an activity from a receiver context and CLEAR_TASK
                // drops the task's existing activities; adding the two distinct flag bits equals
                // OR-ing them.
                intentOTA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentOTA.putExtra("button_click", "GOOGLE_UPGRADE_INVITE_ENTRY");
                context.startActivity(intentOTA);
                break;
            default:
                break;
        }
    }
}
