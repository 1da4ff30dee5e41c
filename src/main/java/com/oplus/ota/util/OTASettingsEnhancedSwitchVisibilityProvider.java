/*
 * Answers the settings visibility query with a fixed result: a call named getVisibilityAttr always
 * receives item_visible 1, with no device or version check, while any other method name gets an
 * empty bundle. The data methods are stubs that return 0 or null, and onCreate only reports
 * success.
 */
package com.oplus.ota.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class OTASettingsEnhancedSwitchVisibilityProvider extends ContentProvider {
    @Override
    public final Bundle call(final String s, final String s2, final Bundle bundle) {
        final Bundle bundle2 = new Bundle();
        if ("getVisibilityAttr".equals(s)) {
            // Unlike the night-switch provider's 0 or 2, this value never varies.
            bundle2.putInt("com.oplus.settings.item_visible", 1);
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
