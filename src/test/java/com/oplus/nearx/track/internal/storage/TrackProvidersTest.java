/*
 * Tests the track SDK's content providers end to end through the ContentResolver. Balance counts
 * are added and queried as JSON rows, and those same rows are passed back to remove them. App
 * config and app ids are saved as JSON strings and read back by appId.
 * MultiProcessSharedPreferences is checked to land its values in the ordinary SharedPreferences
 * file of the same name.
 */
package com.oplus.nearx.track.internal.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.nearx.track.internal.storage.sp.MultiProcessSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The track SDK's providers, reached through the ContentResolver at the authorities the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class TrackProvidersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private static Uri uri(String provider) {
        return Uri.parse("content://com.oplus.ota.Track." + provider);
    }

    @Test
    public void balanceProviderCountsAndRemovesCompleteness() {
        Uri balance = uri("BalanceEventProvider");
        Bundle b = new Bundle();
        b.putLong("appId", 20001L);
        b.putLong("eventTime", 1000L);
        b.putLong("num", 5L);
        // The same bundle is inserted twice, so the create counts add up: 5 + 5 gives the
        // createNum of 10 checked below.
        resolver.call(balance, "insertBalanceCreateCount", null, b);
        resolver.call(balance, "insertBalanceCreateCount", null, b);
        b.putLong("num", 3L);
        resolver.call(balance, "insertBalanceUploadCount", null, b);
        Bundle q = new Bundle();
        q.putLong("appId", 20001L);
        // Both inserts share appId 20001 and eventTime 1000, so they end up in one row, returned
        // as a JSON string.
        ArrayList<String> rows = resolver.call(balance, "queryBalanceCompleteness", null, q)
                .getStringArrayList("queryBalanceCompletenessData");
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("\"createNum\":10"));
        assertTrue(rows.get(0), rows.get(0).contains("\"uploadNum\":3"));
        // removeBalance takes the rows exactly as the query returned them, so a query–remove cycle
        // needs no parsing.
        q.putStringArrayList("balanceList", rows);
        resolver.call(balance, "removeBalance", null, q);
        assertEquals(0, resolver.call(balance, "queryBalanceCompleteness", null, q)
                .getStringArrayList("queryBalanceCompletenessData").size());
        // no appId: nothing is done
        assertNull(resolver.call(balance, "queryBalanceCompleteness", null, new Bundle()));
    }

    @Test
    public void commonProviderStoresAppConfigAndIds() {
        Uri common = uri("TrackCommonProvider");
        Bundle b = new Bundle();
        // The appId inside the JSON, 7, is the key queryAppConfig looks the config up by.
        b.putString("appConfig", "{\"appId\":7,\"channel\":\"ch1\"}");
        resolver.call(common, "saveAppConfig", null, b);
        Bundle q = new Bundle();
        q.putLong("appId", 7L);
        assertTrue(resolver.call(common, "queryAppConfig", null, q).getString("appConfig").contains("ch1"));
        Bundle ids = new Bundle();
        ids.putString("appIds", "{\"appId\":7,\"createTime\":1,\"updateTime\":2}");
        resolver.call(common, "saveAppIds", null, ids);
        // queryAppIds takes no extras and returns every saved id as a long array.
        assertArrayEquals(new long[]{7L}, resolver.call(common, "queryAppIds", null, null).getLongArray("appIdsArray"));
        // A method the provider does not know returns a null bundle rather than throwing.
        assertNull(resolver.call(common, "unknownMethod", null, null));
    }

    @Test
    public void multiProcessPreferencesGoThroughTheirProvider() {
        // File "t", mode 0; the values it writes are read back below both through it and directly.
        SharedPreferences sp = new MultiProcessSharedPreferences(context, "t", 0);
        sp.edit().putString("k", "v").putLong("l", 9L).commit();
        assertEquals("v", sp.getString("k", null));
        assertEquals(9L, sp.getLong("l", 0));
        sp.edit().remove("k").commit();
        assertFalse(sp.contains("k"));
        // Reading "t" with the plain SharedPreferences API shows the provider wrote to the same
        // file.
        assertEquals(9L, context.getSharedPreferences("t", 0).getLong("l", 0));
    }
}
