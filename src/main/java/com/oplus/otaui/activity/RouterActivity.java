/*
 * Acts as a pass-through launch target. onCreate chooses direct routing when the version check
 * matches, the alternate route when cross-upgrade guidance can show, and EntryActivity otherwise.
 * It then reports the click, cancels the notification and finishes.
 */
package com.oplus.otaui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.ota.core.NotificationHelper;

import com.oplus.common.OtaCommonUtil;

import ota.report.OtaReporter;

import upgrade.CrossUpgradeChecker;

import util.OtaUtils;

public class RouterActivity extends Activity {
    public RouterActivity host = null;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // No animation on entry, and none again after finish, so this screen never visibly
        // appears.
        overridePendingTransition(0, 0);
        this.host = this;
        if (OtaCommonUtil.isWsnVersionMatch(this)) {
            OtaUtils.routeDirectly(this.host);
        } else if (CrossUpgradeChecker.canShowGuide(this.host)) {
            OtaUtils.routeAlternately(this.host);
        } else {
            Intent intent = new Intent(this.host, EntryActivity.class);
            intent.setFlags(32768);
            this.host.startActivity(intent);
        }
        OtaReporter.reportGlobalDialogClick(this.host, "214", "notyfy_button");
        NotificationHelper.getInstance(this.host).cancelNotification();
        finish();
        overridePendingTransition(0, 0);
    }
}
