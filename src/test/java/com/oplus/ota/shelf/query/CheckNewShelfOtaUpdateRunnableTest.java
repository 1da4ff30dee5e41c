/*
 * Runs a full manual update check against a local test server that offers one shelf version with
 * two apps, then checks what the shelf query stored and what it asked the server. setUp resets the
 * device, starts the server, registers the shelf and binds the shelf service under another
 * package's component name so the query can reach it; tearDown stops the server. checkWithAppAt
 * installs only one of the two apps at a given version code, starts the check and waits for the
 * shelf state to be written. The two tests differ only in that code: 10, below the shelf's 12, or
 * 12 itself.
 */
package com.oplus.ota.shelf.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oplus.ota.StartTest;
import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.server.UpdateServer;
import com.oplus.ota.shelf.SauShelfService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.sota.SotaUpdateManager;
import ota.query.QueryOtaUpdateRunnableTest;
import state.ShelfStateStore;

/**
 * A shelf (SOTA) check from the update query: the stand-in server reports a shelf version, the
 * shelf service stand-in keeps its apps installed here (SotaUpdateManager.startFilter), and the
 * shelf query (CheckNewShelfOtaUpdateRunnable) gets the server's answer for them.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckNewShelfOtaUpdateRunnableTest {
    private static final String APP = "com.example.notes";
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        QueryOtaUpdateRunnableTest.freshDevice();
        server = QueryOtaUpdateRunnableTest.startServer();
        // The shelf S2 lists the path S1 to S2 and two apps. The notes app is at version 12 with
        // type, size, md5 and download url. The second app is never installed here.
        server.addShelf(JsonParser.parseString("{\"sotaName\":\"Shelf S2\",\"sotaVersion\":\"S2\","
                + "\"sotaVersionPath\":[\"S1\",\"S2\"],\"url\":\"http://127.0.0.1/shelf/S2\",\"panel\":\"\","
                + "\"apk\":[{\"moduleName\":\"" + APP + "\",\"moduleVersion\":12,\"type\":1,\"size\":2048,"
                + "\"md5\":\"0123456789abcdef0123456789abcdef\",\"url\":\"http://127.0.0.1/files/notes_12.apk\"},"
                + "{\"moduleName\":\"com.example.absent\",\"moduleVersion\":5,\"size\":1024}]}")
                .getAsJsonObject());
        Application app = RuntimeEnvironment.getApplication();
        // Marks device setup as complete before any check runs.
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        // The shelf service is another app's: handed in for its name, as the device would.
        ReflectionHelpers.setStaticField(SotaUpdateManager.class, "instance", null);
        SauShelfService sau = Robolectric.buildService(SauShelfService.class).create().get();
        ComponentName name = new ComponentName("com.oplus.sau", "com.oplus.ota.shelf.SauShelfService");
        Intent bind = new Intent().setComponent(name);
        // Robolectric returns the binder of the locally created service to any bindService for
        // this component, so the service is reached as if it lived in its own package.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, sau.onBind(bind));
    }

    @After
    public void tearDown() {
        QueryOtaUpdateRunnableTest.stopServer(server);
    }

    /** Installs the app at this version code and runs the update query until the shelf check ends. */
    private static void checkWithAppAt(int versionCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = APP;
        shadowOf(app.getPackageManager()).installPackage(info);
        StartTest.startService().onStartCommand(new Intent("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE")
                .putExtra("query_update_mode", "manual"), 0, 1);
        // The wait ends as soon as the shelf state holds any stored value, 0 or 1, instead of the
        // -1 default.
        QueryOtaUpdateRunnableTest.waitFor(() -> shelfUpdateState() != -1);
    }

    private static int shelfUpdateState() {
        // The -1 default marks a shelf check that has not stored a result yet.
        return DefaultPrefStore.getInstance().getIntOrDefault(-1, ShelfStateStore.KEY_UPDATE_STATE);
    }

    @Test
    public void newerAppVersionIsStoredAsShelfUpdate() throws Exception {
        checkWithAppAt(10);
        // Version 10 against the shelf's 12 gives state 1 for both the shelf and update_state,
        // plus one stored package row.
        assertEquals(1, shelfUpdateState());
        assertEquals(1, DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state"));
        assertTrue(DefaultPrefStore.getInstance().getBooleanOrDefault("shelf_has_update", false));
        PackageListInfo rows = DbHelper.getInstance().getUpdatePackageList();
        assertEquals(1, rows.packageNames.size());
        assertEquals(APP, rows.packageNames.get(0));
        assertEquals("12", rows.versionNames.get(0));
        // The stored row keeps the version as the string "12" and type 30, not the type 1 the
        // server listed.
        assertEquals(30, (int) rows.types.get(0));
        assertEquals("http://127.0.0.1/files/notes_12.apk", rows.urls.get(0));
        // the shelf query asked only for the installed app, with its installed version
        JsonArray sau = server.getReceived().stream().filter(r -> r.path.startsWith("/sotaUpdate/"))
                .findFirst().get().params.getAsJsonObject("moduleMap").getAsJsonArray("sau");
        // One entry rather than two: the second shelf app is not installed, so it was left out of
        // the request.
        assertEquals(1, sau.size());
        JsonObject asked = sau.get(0).getAsJsonObject();
        assertEquals(APP, asked.get("moduleName").getAsString());
        assertEquals(10, asked.get("moduleVersion").getAsInt());
        assertEquals("S2", asked.get("sotaVersion").getAsString());
    }

    /** An app already at the shelf's version: the server has nothing newer, so no update is stored. */
    @Test
    public void appAtShelfVersionHasNoUpdate() throws Exception {
        checkWithAppAt(12);
        // At version 12 the shelf state becomes 0. The flag, package list and main UI url stay
        // empty, while the app's name is written to sota_no_update_list.
        assertEquals(0, shelfUpdateState());
        assertFalse(DefaultPrefStore.getInstance().getBooleanOrDefault("shelf_has_update", false));
        assertEquals(0, DbHelper.getInstance().getUpdatePackageList().packageNames.size());
        assertEquals("", DefaultPrefStore.getInstance().getString("shelf_main_ui_url"));
        assertTrue(DefaultPrefStore.getInstance().getString("sota_no_update_list").contains(APP));
    }
}
