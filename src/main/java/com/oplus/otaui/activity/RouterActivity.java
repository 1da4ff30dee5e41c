package com.oplus.otaui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import common.AppUtils;

import manager.StateManager;

import util.OtaUtils;

/**
 * Invisible trampoline that picks a destination, records the click, then finishes at once without
 * animation.
 */
public class RouterActivity extends Activity {
    public RouterActivity host = null;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Zero animations on entry and exit keep this pass-through screen invisible to the user.
        overridePendingTransition(0, 0);
        this.host = this;
        if (OtaUtils.canRouteDirectly(this)) {
            OtaUtils.routeDirectly(this.host);
        } else if (AppUtils.canRouteAlternately(this.host)) {
            OtaUtils.routeAlternately(this.host);
        } else {
            Intent intent = new Intent(this.host, EntryActivity.class);
            // 32768 is FLAG_ACTIVITY_CLEAR_TASK; without FLAG_ACTIVITY_NEW_TASK it may have no
            // effect.
            intent.setFlags(32768);
            this.host.startActivity(intent);
        }
        AppUtils.recordEvent(this.host, "214", "notyfy_button");
        StateManager.getInstance(this.host).onRouteHandled();
        finish();
        overridePendingTransition(0, 0);
    }
}
