/*
 * Background job started from the database helper's upgrade path. It uses the helper's context to
 * clear download data through OtaCommonUtil, then reset the update state.
 */
package com.oplus.ota.db;

import com.oplus.common.OtaCommonUtil;

final class DatabaseMigrationTask implements Runnable {
    final OTAProvider.OtaDatabaseHelper helper;

    DatabaseMigrationTask(OTAProvider.OtaDatabaseHelper otaDatabaseHelper) {
        this.helper = otaDatabaseHelper;
    }

    @Override
    public final void run() {
        OTAProvider.OtaDatabaseHelper otaDatabaseHelper = helper;
        OtaCommonUtil.clearDownloadData(OTAProvider.OtaDatabaseHelper.contextOf(otaDatabaseHelper));
        OtaCommonUtil.resetUpdateState(OTAProvider.OtaDatabaseHelper.contextOf(otaDatabaseHelper), true);
    }
}
