/*
 * Each test sends a real request from RequestBuilder through the app's shared HTTP client to the
 * local UpdateServer and hands the response body to ResponseParser. The assertions read both the
 * parsed result and the values the parser wrote to DefaultPrefStore and PersistentPrefStore. setUp
 * uses QueryOtaUpdateRunnableTest's helpers to clear those stores, set the device version and
 * point ServerConfig at the server; tearDown undoes this. Whatever packages a test adds to the
 * server before calling check() or describe() decides the answer.
 */
package ota.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oplus.ota.OTAApplication;
import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.server.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import okhttp3.Request;
import okhttp3.Response;

/** ResponseParser's branches on the stand-in's real answers to RequestBuilder's queries. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        // This must run first: it clears the stores and sets DEVICE_VERSION, which every query
        // carries and which packages are compared against.
        QueryOtaUpdateRunnableTest.freshDevice();
        server = QueryOtaUpdateRunnableTest.startServer();
    }

    @After
    public void tearDown() {
        QueryOtaUpdateRunnableTest.stopServer(server);
    }

    /**
     * The call is synchronous, and try-with-resources closes the response only after the parser
     * has read its body. In these tests a null result means the answer held no usable update.
     */
    private PackageListInfo check() throws Exception {
        Request request = RequestBuilder.buildQueryOtaUpdateRq(context, "manual");
        try (Response response = OTAApplication.getHttpClient().newCall(request).execute()) {
            return ResponseParser.parseOTAUpdateResponse(response.body(), context, false);
        }
    }

    private static JsonObject newPackage() {
        return QueryOtaUpdateRunnableTest.pkg(QueryOtaUpdateRunnableTest.NEW_VERSION, "11.A.12");
    }

    @Test
    public void newVersionIsStoredThenKnownAsTheSame() throws Exception {
        JsonObject pkg = newPackage();
        // Round 3 and offset 7200 are read back below as check_cycle_round and check_cycle_offset.
        pkg.add("decentralize", JsonParser.parseString("{\"round\":3,\"offset\":7200,\"strategyVersion\":\"s2\"}"));
        server.addPackage(pkg);

        PackageListInfo info = check();
        assertNotNull(info);
        // componentName "my_manifest" and componentVersion "11.A.12" come out as
        // "my_manifest_11.A.12_all".
        assertEquals(Arrays.asList("my_manifest_11.A.12_all"), info.componentNames);
        assertEquals(Arrays.asList(4096L), info.componentSizes);
        assertEquals(Arrays.asList("http://127.0.0.1/files/11.A.12.zip"), info.urls);
        // 0 marks a version found for the first time; the second check below gets 1 for the same
        // version.
        assertEquals(0, info.resultCode);
        DefaultPrefStore prefs = DefaultPrefStore.getInstance();
        assertEquals(1, prefs.getIntOrDefault(-1, "update_state"));
        assertEquals(QueryOtaUpdateRunnableTest.NEW_VERSION, prefs.getString("new_otaVersion"));
        assertEquals("Notes 11.A.12", prefs.getString("new_firstTitle"));
        assertEquals("Android 15", prefs.getString("new_androidVersion"));
        // the check cycle the server asks for
        assertEquals(3, PersistentPrefStore.getInstance().getIntOrDefault(-1, "check_cycle_round"));
        assertEquals(7200, PersistentPrefStore.getInstance().getIntOrDefault(-1, "check_cycle_offset"));

        // asked again, the same version is known: the stored update is kept (result code 1)
        assertEquals(1, check().resultCode);
        assertEquals(1, prefs.getIntOrDefault(-1, "update_state"));
    }

    @Test
    public void answersWithoutAUsableUpdateGiveNothing() throws Exception {
        // no newer package: the server's "no modify" answer
        server.addPackage(QueryOtaUpdateRunnableTest.pkg(QueryOtaUpdateRunnableTest.DEVICE_VERSION, "11.A.10"));
        // The only package is the running version, so there is nothing newer.
        assertNull(check());

        // a newer package with an older security patch than the device's
        JsonObject olderPatch = newPackage();
        // This is older than the "2024-01-05" patch set by freshDevice.
        olderPatch.addProperty("securityPatch", "2023-12-01");
        server.addPackage(olderPatch);
        assertNull(check());

        // a newer package without components
        server.clearPackages();
        JsonObject empty = newPackage();
        empty.add("components", JsonParser.parseString("[]"));
        server.addPackage(empty);
        assertNull(check());

        server.clearPackages();
        server.addPackage(newPackage());
        // update_state is still -1 here, so none of the three refused answers stored anything.
        assertEquals(-1, DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state"));
        // The same package without those changes is accepted, so each earlier null came from the
        // changed field.
        assertNotNull(check());
    }

    @Test
    public void descriptionNamesTheNotesOfTheAskedVersion() throws Exception {
        server.addPackage(QueryOtaUpdateRunnableTest.pkg(QueryOtaUpdateRunnableTest.DEVICE_VERSION, "11.A.10"));
        // This asks about the running version, so the notes come from the 11.A.10 package's
        // description url and firstTitle.
        DescriptionInfo info = describe();
        assertEquals("http://127.0.0.1/notes/11.A.10", info.description);
        assertEquals("Notes 11.A.10", info.firstTitle);
        assertEquals("http://127.0.0.1/notes/11.A.10", DefaultPrefStore.getInstance().getString("new_description"));

        // a version the server has no notes for
        server.clearPackages();
        // Once the server has no packages, the description comes back as an empty string rather
        // than null.
        assertEquals("", describe().description);
    }

    private DescriptionInfo describe() throws Exception {
        Request request = RequestBuilder.buildQueryOtaDescriptionRq(context);
        try (Response response = OTAApplication.getHttpClient().newCall(request).execute()) {
            return ResponseParser.parseOTADescriptionResponse(response.body(), context);
        }
    }
}
