/*
 * Answers the settings visibility query through call. Only the method name getVisibilityAttr fills
 * the returned bundle, and any other name gets an empty one. query, insert, update, delete and
 * getType are stubs returning 0 or null, and onCreate only reports success.
 */
package com.oplus.ota.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.common.OtaCommonUtil;

import ota.util.DeviceInfo;
public class OTASettingsEnhancedNightSwitchVisibilityProvider extends ContentProvider {
    @Override
    public final Bundle call(final String s, final String s2, final Bundle bundle) {
        final Bundle bundle2 = new Bundle();
        if ("getVisibilityAttr".equals(s)) {
            // Visibility is 0 only when the release version differs from the alpha version and
            // daily OTA is off. A matching version, or daily OTA being on, gives 2.
            if (!DeviceInfo.getReleaseVersion().equals(OtaCommonUtil.getAlphaVersion()) && !OtaCommonUtil.isDailyOtaEnabled()) {
                bundle2.putInt("com.oplus.settings.item_visible", 0);
            }
            else {
                bundle2.putInt("com.oplus.settings.item_visible", 2);
            }
        }
        return bundle2;
    }

    @Override
    public final int delete(final Uri uri, final String s, final String[] array) {
        return 0;
    }

    @Override
    public final String getType(final Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(final Uri uri, final ContentValues contentValues) {
        return null;
    }

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final Cursor query(final Uri uri, final String[] array, final String s, final String[] array2, final String s2) {
        return null;
    }

    @Override
    public final int update(final Uri uri, final ContentValues contentValues, final String s, final String[] array) {
        return 0;
    }
}
