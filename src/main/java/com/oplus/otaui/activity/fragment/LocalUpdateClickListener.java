/*
 * Click handler for the local update progress button. It reads the current update_state and picks
 * an action, doing nothing once the fragment has no activity. States 6, 7, 17, 30, 32 and 33 start
 * prepareInstall, 12 reboots to switch slot, 15 and 16 open a file picker, and any other state is
 * ignored.
 */
package com.oplus.otaui.activity.fragment;

import android.content.Intent;

import androidx.activity.ComponentActivity;

import click.SingleClickListener;
import app.prefs.DefaultPrefStore;
import app.download.StringBuildHelper;

final class LocalUpdateClickListener extends SingleClickListener {
    final FragmentLocalUpdate owner;

    LocalUpdateClickListener(FragmentLocalUpdate outer) {
        owner = outer;
    }

    @Override
    public void onSingleClick() {
        int loadProgressState = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
        StringBuildHelper.logDebugWithInt("click status=", loadProgressState, "FragmentLocalUpdate");
        if (FragmentLocalUpdate.activityOf(owner) == null) {
            return;
        }
        // 30, 32 and 33 fail the else-if below and skip the switch, so they fall through to
        // prepareInstall along with 6, 7 and 17.
        if (loadProgressState != 6 && loadProgressState != 7) {
            if (loadProgressState == 12) {
                FragmentLocalUpdate.activityOf(owner).rebootToSwitchSlot();
                return;
            } else if (!(loadProgressState == 30 || loadProgressState == 32 || loadProgressState == 33)) {
                switch (loadProgressState) {
                    case 15:
                    case 16:
                        // let the user pick the update package file
                        ComponentActivity activity = FragmentLocalUpdate.activityOf(owner);
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("*/*");
                        activity.startActivityForResult(intent, 100);
                        return;
                    case 17:
                        break;
                    default:
                        return;
                }
            }
        }
        FragmentLocalUpdate.activityOf(owner).prepareInstall();
    }
}
