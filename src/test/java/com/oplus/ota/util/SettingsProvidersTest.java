/*
 * Calls the OTA settings providers through the app's ContentResolver as the system settings app
 * would: by call for the switch and the visibility answers, and by query for the search index.
 * Each test uses its own URIs. The only state touched is the night-update global setting and the
 * dailyota system property, which the last test sets back to false.
 */
package com.oplus.ota.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.SearchIndexablesContract;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The providers the system settings app reads: switch, search index and item visibility. */
@RunWith(RobolectricTestRunner.class)
public class SettingsProvidersTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void enhancedSwitchFlipsNightUpdate() {
        Uri uri = Uri.parse("content://com.oplus.ota.enhancedswitch");
        // The switch starts unchecked. setChecked returns the new checked value and also writes 1
        // to can_update_at_night in global settings.
        assertFalse(resolver.call(uri, "getChecked", null, null).getBoolean("checked"));
        Bundle on = new Bundle();
        on.putBoolean("checked", true);
        assertTrue(resolver.call(uri, "setChecked", null, on).getBoolean("checked"));
        assertEquals(1, Settings.Global.getInt(resolver, "can_update_at_night", 0));
    }

    @Test
    public void searchIndexListsTheEntries() {
        Uri raw = Uri.parse("content://com.oplus.ota.search/" + SearchIndexablesContract.INDEXABLES_RAW_PATH);
        List<String> keys = new ArrayList<>();
        try (Cursor c = resolver.query(raw, null, null, null, null)) {
            while (c.moveToNext()) {
                // Column 12 of each raw index row is read as the entry key, and every row must
                // carry non-empty keywords.
                keys.add(c.getString(12));
                assertTrue(c.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_KEYWORDS).length() > 0);
            }
        }
        assertTrue(keys.toString(), keys.contains("ota_entry") && keys.contains("ota_settings_entry"));
        Uri hidden = Uri.parse("content://com.oplus.ota.search/" + SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH);
        try (Cursor c = resolver.query(hidden, null, null, null, null)) {
            // appointment keys are hidden exactly when the raw data leaves that row out
            assertEquals(keys.contains("appointment_entry") ? 0 : 1, c.getCount());
        }
    }

    @Test
    public void visibilityProvidersAnswerSettings() {
        Uri enhanced = Uri.parse("content://com.oplus.ota.enhancedswitch.visibility");
        Uri night = Uri.parse("content://com.oplus.ota.enhancednightswitch.visibility");
        String key = "com.oplus.settings.item_visible";
        // The enhanced switch answers 1. The night switch answers 0 until the dailyota property is
        // true, and 2 after.
        assertEquals(1, resolver.call(enhanced, "getVisibilityAttr", null, null).getInt(key));
        assertEquals(0, resolver.call(night, "getVisibilityAttr", null, null).getInt(key));
        SystemProperties.set("ro.oplus.dailyota", "true");
        assertEquals(2, resolver.call(night, "getVisibilityAttr", null, null).getInt(key));
        // A method the provider does not know returns an empty bundle rather than null.
        assertTrue(resolver.call(night, "other", null, null).isEmpty());
        // The property is set back to false so later tests do not see the daily mode.
        SystemProperties.set("ro.oplus.dailyota", "false");
    }
}
