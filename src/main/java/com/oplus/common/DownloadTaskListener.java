/*
 * Runnable that saves the OTA card's recruit data and then refreshes the card. run first logs all
 * five constructor values. It then writes the recruit id, the ColorOS version and the recruit flag
 * into RecruitPrefStore under otacard_ keys. Only after those three writes does it call
 * OtaCommonUtil.resetCornerMarksAndCard with the stored context.
 */
package com.oplus.common;

import android.content.Context;

import app.prefs.RecruitPrefStore;
import ota.util.Logger;

/**
 * Background job of OtaCommonUtil.updateOtaCard: records the card state with the recruit data it
 * belongs to and refreshes the settings card and entries.
 */
final class DownloadTaskListener implements Runnable {
    private final Context context;
    private final int cardStates;
    private final boolean isRecruit;
    private final String recruitId;
    private final String colorOsVersion;

    DownloadTaskListener(Context context, int cardStates, boolean isRecruit, String recruitId, String colorOsVersion) {
        this.context = context;
        this.cardStates = cardStates;
        this.isRecruit = isRecruit;
        this.recruitId = recruitId;
        this.colorOsVersion = colorOsVersion;
    }

    @Override
    public void run() {
        Logger.d("DownloadTaskListener", "update ota card states=" + cardStates + " recruit=" + isRecruit
                + " recruitId=" + recruitId + " version=" + colorOsVersion);
        // A null recruit id or version is stored as an empty string, not as null; the same holds
        // for the next line.
        RecruitPrefStore.getInstance().putString2("otacard_recruit_id", recruitId == null ? "" : recruitId);
        RecruitPrefStore.getInstance().putString2("otacard_coloros_version", colorOsVersion == null ? "" : colorOsVersion);
        RecruitPrefStore.getInstance().putBoolean2("otacard_is_recruit", isRecruit);
        // Comes last, after the three writes above.
        OtaCommonUtil.resetCornerMarksAndCard(context);
    }
}
