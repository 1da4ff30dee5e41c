package ota.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oplus.ota.R;
import com.oplus.ota.StartTest;
import com.oplus.ota.server.UpdateServer;
import com.oplus.otaui.activity.fragment.FragmentBusy;
import com.oplus.otaui.activity.fragment.FragmentNoWifi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import app.ota.core.ServerConfig;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;

/**
 * A check for an update started from the main screen, as opening the app starts it: EntryActivity's
 * network check, OTAService's query, QueryOtaUpdateRunnable, RequestBuilder and ResponseParser,
 * against the update-server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryOtaUpdateRunnableTest {
    /**
     * The tests expect DEVICE_VERSION to be read as the running version and NEW_VERSION as a newer
     * one. A package's otaVersion is set to one of these two.
     */
    public static final String DEVICE_VERSION = "PXA110_11.A.10_0100_202401010000";
    public static final String NEW_VERSION = "PXA110_11.A.12_0120_202403010000";

    private UpdateServer server;

    /**
     * A fresh device: its version and patch levels as the system properties the app reads, and
     * none of the state that earlier tests left in the app's process-wide stores.
     */
    public static void freshDevice() {
        // ResponseParserTest rejects a package whose securityPatch ("2023-12-01") is older than
        // these patch levels, so both must stay later than that date.
        ShadowSystemProperties.override("ro.build.version.ota", DEVICE_VERSION);
        ShadowSystemProperties.override("ro.build.version.security_patch", "2024-01-05");
        ShadowSystemProperties.override("ro.vendor.build.security_patch", "2024-01-05");
        Context app = RuntimeEnvironment.getApplication();
        // Both stores and DbHelper's instance belong to the process and outlive a test. Clearing
        // them keeps update_state and the check-cycle values of one test out of the next.
        DefaultPrefStore.getInstance().clearAll();
        PersistentPrefStore.getInstance().clearAll();
        // The instance is nulled first so DbHelper.init does not find one left from an earlier
        // test.
        ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
        DbHelper.init(app);
    }

    /** Starts the stand-in and points the app at it through the settings ServerConfig reads. */
    public static UpdateServer startServer() throws Exception {
        UpdateServer server = new UpdateServer(0);
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        Settings.Global.putString(app.getContentResolver(), "com.oplus.ota.server_url", server.getUrl());
        Settings.Global.putString(app.getContentResolver(), "com.oplus.ota.server_pubkey", server.getPublicKey());
        // ServerConfig reads both settings here, so it must be reloaded after they are written.
        // Without the reload the app keeps the previous server.
        ServerConfig.loadServer(app);
        return server;
    }

    /** Stops the stand-in; the app is left with no server, as on a fresh device. */
    public static void stopServer(UpdateServer server) {
        server.stop();
        Context app = RuntimeEnvironment.getApplication();
        // Writing null clears both settings. The reload then leaves the app with no server, so a
        // later test cannot reach this stopped one by mistake.
        Settings.Global.putString(app.getContentResolver(), "com.oplus.ota.server_url", null);
        Settings.Global.putString(app.getContentResolver(), "com.oplus.ota.server_pubkey", null);
        ServerConfig.loadServer(app);
    }

    /** A package of the stand-in's list, as the server keeps it. */
    public static JsonObject pkg(String otaVersion, String name) {
        // The name goes into the notes URL, the firstTitle ("Notes " + name), the component
        // version and the file URL. Tests tell which package was picked by those. Size 4096 and
        // the md5 are the same in every package.
        return JsonParser.parseString("{\"otaVersion\":\"" + otaVersion + "\",\"versionName\":\"" + name + "\","
                + "\"androidVersion\":\"Android 15\",\"colorOSVersion\":\"V15.0.1\",\"timestampH5\":\"1709251200000\","
                + "\"description\":{\"url\":\"http://127.0.0.1/notes/" + name + "\",\"panelUrl\":\"\",\"firstTitle\":\"Notes " + name + "\"},"
                + "\"components\":[{\"componentName\":\"my_manifest\",\"componentVersion\":\"" + name + "\",\"componentId\":\"c-" + name + "\","
                + "\"componentPackets\":{\"type\":1,\"size\":4096,\"md5\":\"0123456789abcdef0123456789abcdef\","
                + "\"url\":\"http://127.0.0.1/files/" + name + ".zip\",\"manualUrl\":\"http://127.0.0.1/files/" + name + ".zip\"}}]}")
                .getAsJsonObject();
    }

    /**
     * This polls for up to 15 s and runs pending main-looper work each round so posted UI steps go
     * on. On timeout it returns without failing, so callers must assert the condition themselves
     * afterwards.
     */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * This gives -1 when update_state is unset. The tests read 1 as "new package stored" and -1 as
     * "nothing stored".
     */
    private static int state() {
        return DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
    }

    @Before
    public void setUp() throws Exception {
        freshDevice();
        server = startServer();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    /** Opens the main screen and returns the page once it is of the class asked for (or after 15 s). */
    private static Fragment checkFromMainScreen(Class<? extends Fragment> expected) throws Exception {
        Activity activity = StartTest.start();
        // Because waitFor does not fail, after 15 s this returns whatever page is in the
        // container. The callers' assertTrue then prints it.
        waitFor(() -> expected.isInstance(activity.getFragmentManager().findFragmentById(R.id.fragment_container)));
        System.out.println("Screen:\n" + StartTest.screen(activity));
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void newerPackageIsShownWithItsDescription() throws Exception {
        server.addPackage(pkg(DEVICE_VERSION, "11.A.10"));
        server.addPackage(pkg(NEW_VERSION, "11.A.12"));
        Fragment shown = checkFromMainScreen(FragmentBusy.class);
        assertTrue("shown: " + shown, shown instanceof FragmentBusy);
        assertEquals(1, state());
        JSONObject info = ((FragmentBusy) shown).getOtaInfo();
        assertEquals(1, info.getInt("type"));
        assertEquals(NEW_VERSION, info.getString("newVersion"));
        assertEquals("Notes 11.A.12", info.getString("message"));
        WebView page = shown.getView().findViewById(R.id.web_view);
        // The package lists an http notes URL, but the page must load it over https.
        assertEquals("https://127.0.0.1/notes/11.A.12", shadowOf(page).getLastLoadedUrl());
        // the request carried the device's version
        assertEquals(DEVICE_VERSION, server.getReceived().get(0).otaVersion);
    }

    /**
     * With no newer package the check ends on the busy page in its up-to-date form (type 0, no new
     * version), showing the notes of the running version that the service's description query stored.
     */
    @Test
    public void noNewerPackageShowsTheRunningVersionUpToDate() throws Exception {
        server.addPackage(pkg(DEVICE_VERSION, "11.A.10"));
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "user_setup_complete", 1);
        Fragment shown = checkFromMainScreen(FragmentBusy.class);
        assertTrue("shown: " + shown, shown instanceof FragmentBusy);
        // A check that finds only the running version stores no update state.
        assertEquals(-1, state());
        JSONObject info = ((FragmentBusy) shown).getOtaInfo();
        assertEquals(0, info.getInt("type"));
        assertEquals("", info.getString("newVersion"));
        WebView page = shown.getView().findViewById(R.id.web_view);
        assertEquals("https://127.0.0.1/notes/11.A.10", shadowOf(page).getLastLoadedUrl());
    }

    /** With the server down the check fails and the page that says so (no network) is shown. */
    @Test
    public void serverDownShowsTheFailedCheck() throws Exception {
        // Only the server is stopped, not the settings. The app still has its URL, so the query
        // fails to connect instead of finding no server. tearDown stops it again.
        server.stop();
        Fragment shown = checkFromMainScreen(FragmentNoWifi.class);
        assertTrue("shown: " + shown, shown instanceof FragmentNoWifi);
        assertEquals(-1, state());
        assertTrue(StartTest.screen(shown.getActivity())
                .contains(shown.getString(R.string.updater_tips_setting_link_nowifi_hint)));
    }
}
