/*
 * Tests OTAProvider and OTAExportUiProvider through the ContentResolver. setUp grants the app the
 * component permission before any access. callerIs sets which package the local provider sees as
 * its caller, and the tests use it to check the answers that depend on the caller. Covered are the
 * pkgList table's insert, update, query and delete, the stored update info, and the export
 * provider's pref and strategy calls.
 */
package com.oplus.ota.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.prefs.DefaultPrefStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** OTAProvider and OTAExportUiProvider, reached through the ContentResolver at their manifest authorities. */
@RunWith(RobolectricTestRunner.class)
public class OtaDbProvidersTest {
    private static final Uri PKG_LIST = Uri.parse("content://com.oplus.ota/pkgList");
    private static final Uri EXPORT = Uri.parse("content://com.oplus.otaexport/");
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any provider access in each test.
        shadowOf(app).grantPermissions("oplus.permission.OPLUS_COMPONENT_SAFE");
        resolver = app.getContentResolver();
    }

    /** Makes the provider at uri see its callers as the given package. */
    private void callerIs(Uri uri, String pkg) {
        // Reaches the provider object running in this process, so its shadow's calling package can
        // be set; the client is closed once the caller is set.
        ContentProviderClient client = resolver.acquireContentProviderClient(uri);
        shadowOf(client.getLocalContentProvider()).setCallingPackage(pkg);
        client.close();
    }

    @Test
    public void otaProviderKeepsThePackageTable() {
        ContentValues row = new ContentValues();
        row.put("package_name", "system.zip");
        row.put("size", 1024L);
        row.put("download_state", 0);
        // The id is the last path segment of the URI that insert returns; the update below selects
        // the row by it.
        long id = ContentUris.parseId(resolver.insert(PKG_LIST, row));
        ContentValues done = new ContentValues();
        done.put("download_state", 2);
        assertEquals(1, resolver.update(PKG_LIST, done, "_id=?", new String[]{String.valueOf(id)}));
        // The column order here fixes the indices 0, 1 and 2 read below.
        try (Cursor c = resolver.query(PKG_LIST, new String[]{"package_name", "size", "download_state"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("system.zip", c.getString(0));
            assertEquals(1024L, c.getLong(1));
            assertEquals(2, c.getInt(2));
        }
        // Deletes by package name; one row matches.
        assertEquals(1, resolver.delete(PKG_LIST, "package_name=?", new String[]{"system.zip"}));
        // A path other than pkgList must raise IllegalArgumentException; reaching the next line
        // means the query answered, so the test fails.
        try {
            resolver.query(Uri.parse("content://com.oplus.ota/other"), null, null, null, null);
            throw new AssertionError("unknown table answered");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void otaProviderReportsStoredUpdateInfo() throws Exception {
        DefaultPrefStore.getInstance().putString("new_otaVersion", "OTA_2.0");
        // With a stored version and update_state 2, the info below reports have_update as true.
        DefaultPrefStore.getInstance().putInt(2, "update_state");
        callerIs(PKG_LIST, "com.android.settings");
        JSONObject json = new JSONObject(resolver.call(PKG_LIST, "callExternalGetOtaInfo", null, null).getString("data"));
        assertEquals("OTA_2.0", json.getString("new_otaVersion"));
        assertTrue(json.getBoolean("have_update"));
        // the auto-test tool's call answers that tool only
        assertNull(resolver.call(PKG_LIST, "callOtaInfoFormAutoTestTool", null, null));
        callerIs(PKG_LIST, "com.test.autoupdatetool");
        json = new JSONObject(resolver.call(PKG_LIST, "callOtaInfoFormAutoTestTool", null, null).getString("data"));
        assertEquals("OTA_2.0", json.getString("new_otaVersion"));
    }

    @Test
    public void exportProviderWritesAndReadsPrefs() {
        // The export calls are made with the app's own package as caller.
        callerIs(EXPORT, "com.oplus.ota");
        Bundle write = new Bundle();
        write.putString("SP_TYPE", "SP_TYPE_PREF");
        write.putString("SP_KEY_KEY_NAME", "export_key");
        write.putString("SP_DEFAULT_VALUE", "stored");
        // SP_DEFAULT_VALUE carries the value to store when writing, and the fallback value when
        // reading.
        assertTrue(resolver.call(EXPORT, "SP_METHOD", "SP_METHOD_WRITE", write).getBoolean("SP_RETURN"));
        Bundle read = new Bundle();
        read.putString("SP_TYPE", "SP_TYPE_PREF");
        read.putString("SP_KEY_KEY_NAME", "export_key");
        read.putString("SP_DEFAULT_VALUE", "none");
        assertEquals("stored", resolver.call(EXPORT, "SP_METHOD", "SP_METHOD_READ", read).getString("export_key"));
        // After the key is removed, the read returns the "none" passed as default.
        assertTrue(resolver.call(EXPORT, "SP_METHOD", "SP_METHOD_REMOVE_KEY", read).getBoolean("SP_RETURN"));
        assertEquals("none", resolver.call(EXPORT, "SP_METHOD", "SP_METHOD_READ", read).getString("export_key"));
        // an unknown store type gives no answer
        read.putString("SP_TYPE", "SP_TYPE_OTHER");
        // SP_TYPE_OTHER is not a known store type, so the call returns null.
        assertNull(resolver.call(EXPORT, "SP_METHOD", "SP_METHOD_READ", read));
        Bundle state = resolver.call(EXPORT, "STRATEGY_METHOD", "STRATEGY_METHOD_GET_UPDATE_ENGINE_STATE", new Bundle());
        // Only checks that the strategy call answers under STRATEGY_RETURN, not the state's value.
        assertTrue(state.containsKey("STRATEGY_RETURN"));
    }
}
