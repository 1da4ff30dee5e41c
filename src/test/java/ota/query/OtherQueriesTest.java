package ota.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oplus.ota.OTAApplication;
import com.oplus.ota.StartTest;
import com.oplus.ota.server.UpdateServer;
import com.oplus.ota.service.IOTAUICtrl;
import com.oplus.ota.service.OTAService;
import com.oplus.ota.strategy.ConnectivityJobService;
import com.oplus.ota.strategy.ConnectivityJobServiceTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Set;

import app.ota.core.ServerConfig;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import app.prefs.PrefManager;
import app.prefs.RecruitPrefStore;

/**
 * The queries beside the update check, each from where the program starts it, against the
 * update-server stand-in: the recruit card, info and promote queries of the check-cycle job, the
 * taste version, and the check-down of withdrawn opex packages after a repeated check.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherQueriesTest {
    private static final String NEW = QueryOtaUpdateRunnableTest.NEW_VERSION;
    private Application app;
    private UpdateServer server;

    /**
     * Runs the check-cycle job (ConnectivityJobService) to its end, then hands the service starts
     * it asked for with one of the given actions to OTAService, as the system would.
     */
    public static void runCheckCycleJob(String... actions) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Moves the main looper's clock six minutes ahead before the job runs, running whatever
        // was posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        ConnectivityJobService job = Robolectric.buildService(ConnectivityJobService.class).create().get();
        job.onStartJob(ConnectivityJobServiceTest.jobParams(20190905));
        // The job finishes first, so every service start it asks for is already recorded.
        assertTrue(ConnectivityJobServiceTest.waitFinished(job));
        OTAService service = StartTest.startService();
        // Drains every recorded start, including ones not listed, so none is left for a later
        // call.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (java.util.Arrays.asList(actions).contains(started.getAction())) {
                service.onStartCommand(started, 0, 1);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        QueryOtaUpdateRunnableTest.freshDevice();
        RecruitPrefStore.getInstance().clearAll();
        server = QueryOtaUpdateRunnableTest.startServer();
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
    }

    @After
    public void tearDown() {
        // Clears the recruit URLs and rebuilds the configuration, so later tests make no recruit
        // queries.
        Settings.Global.putString(app.getContentResolver(), "com.oplus.ota.recruit_type_url", null);
        Settings.Global.putString(app.getContentResolver(), "com.oplus.ota.recruit_promote_url", null);
        ServerConfig.init2((OTAApplication) app);
        QueryOtaUpdateRunnableTest.stopServer(server);
        // the version found here is not left to later tests (an install checks the stored old version)
        DefaultPrefStore.getInstance().clearAll();
        PersistentPrefStore.getInstance().clearAll();
        RecruitPrefStore.getInstance().clearAll();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * The check-cycle job queries recruit info (a state per group: the public beta passed, the
     * closed beta under review), the recruit card (after a cross-version upgrade: the latest
     * appointment) and, through OTAService, the recruit notice, which is stored and raises the
     * testing notice; a later cycle stores the changed appointment, but not again a notice of a
     * recruit already shown.
     */
    @Test
    public void recruitQueriesOfTheCheckCycle() throws Exception {
        // The URLs are written before init2, which builds the configuration from them.
        Settings.Global.putString(app.getContentResolver(), "com.oplus.ota.recruit_type_url", server.getUrl());
        Settings.Global.putString(app.getContentResolver(), "com.oplus.ota.recruit_promote_url", server.getUrl());
        ServerConfig.init2((OTAApplication) app);
        PersistentPrefStore.getInstance().putBoolean("is_cross_version_upgrade", true);
        // the tips app that takes the card's tags is not installed here
        shadowOf(app).declareActionUnbindable("com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        // 86400000 ms = 24 h ahead. The end time must be stored exactly as sent.
        long end = System.currentTimeMillis() + 86400000L;
        server.addRecruit(json("{\"recruitAid\":\"r-open\",\"recruitType\":\"up_outer\",\"status\":\"pass\","
                + "\"activityTitle\":\"Open beta\",\"updateTime\":\"2024-03-01 10:00\",\"noticeTitle\":\"Join\","
                + "\"noticeContent\":\"Try the beta\",\"recruitEndTime\":" + end + "}"));
        server.addRecruit(json("{\"recruitAid\":\"r-closed\",\"recruitType\":\"internal_beta\",\"status\":\"reviewing\","
                + "\"activityTitle\":\"Closed beta\",\"updateTime\":\"2024-02-01 10:00\"}"));

        runCheckCycleJob("oplus.intent.action.START_CHECK_RECRUIT_PROMOTE");
        // The notify flag is the last of the three results to arrive, so all three are awaited
        // together.
        QueryOtaUpdateRunnableTest.waitFor(() -> Settings.Secure.getString(app.getContentResolver(), "closedBeta") != null
                && "pass".equals(PersistentPrefStore.getInstance().getString("recruit_status"))
                && new PrefManager(app, 0).getBoolean("upgrade_testing_notify_flag"));
        JSONObject open = new JSONObject(Settings.Secure.getString(app.getContentResolver(), "publicBeta"));
        assertEquals("r-open", open.getString("recruitActivityID"));
        // The test expects state 3 for "pass", 2 for "reviewing", 4 for "reject", and 0 for a
        // recruit no longer listed.
        assertEquals(3, open.getInt("recruitState"));
        JSONObject closed = new JSONObject(Settings.Secure.getString(app.getContentResolver(), "closedBeta"));
        assertEquals("Closed beta", closed.getString("recruitTitle"));
        assertEquals(2, closed.getInt("recruitState"));
        assertEquals("r-open", PersistentPrefStore.getInstance().getString("recruit_aid"));
        assertEquals("r-open", RecruitPrefStore.getInstance().getString("recruit_promote_recruitaid"));
        assertEquals("Try the beta", RecruitPrefStore.getInstance().getString("recruit_promote_noticecontent"));
        assertEquals(end, RecruitPrefStore.getInstance().getLongOrDefault("recruit_promote_recruitendtime", 0L));

        // A day later, the notice having been shown (as NotificationHelper records it): the
        // appointment was rejected and the notice reworded under the same recruit.
        RecruitPrefStore.getInstance().putLong("last_check_recruit_promote_time", 0L);
        // Marks r-open as already shown, so its reworded notice must not replace the stored one.
        RecruitPrefStore.getInstance().writeValue("recruit_promote_recruitaid_last_show", "r-open");
        server.clearRecruits();
        server.addRecruit(json("{\"recruitAid\":\"r-open\",\"recruitType\":\"up_outer\",\"status\":\"reject\","
                + "\"activityTitle\":\"Open beta\",\"updateTime\":\"2024-03-02 10:00\",\"noticeTitle\":\"Join\","
                + "\"noticeContent\":\"Reworded\",\"recruitEndTime\":" + end + "}"));
        runCheckCycleJob("oplus.intent.action.START_CHECK_RECRUIT_PROMOTE");
        QueryOtaUpdateRunnableTest.waitFor(() -> "reject".equals(PersistentPrefStore.getInstance().getString("recruit_status"))
                && Settings.Secure.getString(app.getContentResolver(), "publicBeta").contains("\"recruitState\":4")
                && server.getReceived().stream().filter(r -> r.path.equals("/recruit/extension")).count() == 2);
        assertEquals(4, new JSONObject(Settings.Secure.getString(app.getContentResolver(), "publicBeta")).getInt("recruitState"));
        // the closed beta is no longer listed: its state is cleared
        assertEquals(0, new JSONObject(Settings.Secure.getString(app.getContentResolver(), "closedBeta")).getInt("recruitState"));
        // The expected outcome is no change, which cannot be waited for; the pause gives a late
        // store time to happen before the check.
        Thread.sleep(300);
        assertEquals("notice of a shown recruit kept", "Try the beta",
                RecruitPrefStore.getInstance().getString("recruit_promote_noticecontent"));
    }

    /**
     * A taste check (the flag AppointmentActivity sets) keeps the new version's answer without
     * storing its packages; the main screen's taste call then stores them from the kept answer.
     */
    @Test
    public void tasteVersionIsKeptThenStored() throws Exception {
        server.addPackage(QueryOtaUpdateRunnableTest.pkg(NEW, "11.A.12"));
        DefaultPrefStore.getInstance().putBoolean("taste", true);
        OTAService service = StartTest.startService();
        service.onStartCommand(new Intent("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE"), 0, 1);
        // The taste flag is cleared when the taste check ends.
        QueryOtaUpdateRunnableTest.waitFor(() -> !DefaultPrefStore.getInstance().getBoolean("taste", false));
        assertTrue(DefaultPrefStore.getInstance().getString("taste_version_data").contains("responseCode"));
        // An absent list and an empty one both count as nothing stored.
        assertTrue(DbHelper.getInstance().getUpdatePackageList() == null
                || DbHelper.getInstance().getUpdatePackageList().packageNames.isEmpty());

        // For a local binder, asInterface returns the service's own stub, so the call runs
        // in-process.
        IOTAUICtrl.Stub.asInterface(service.onBind(new Intent())).tasteUpdateData();
        QueryOtaUpdateRunnableTest.waitFor(() -> DbHelper.getInstance().getUpdatePackageList() != null
                && !DbHelper.getInstance().getUpdatePackageList().packageNames.isEmpty());
        assertEquals("my_manifest_11.A.12_all", DbHelper.getInstance().getUpdatePackageList().packageNames.get(0));
        // The single request is the taste check; the stored packages come from the kept answer
        // without a second query.
        assertEquals(1, server.getReceived().size());
    }

    /** The new version as the server lists it, under the given build id, with these opex packages. */
    private static JsonObject pkgWithOpex(String id, String... businessCodes) {
        JsonObject pkg = QueryOtaUpdateRunnableTest.pkg(NEW, "11.A.12");
        pkg.addProperty("id", id);
        StringBuilder list = new StringBuilder();
        for (String code : businessCodes) {
            // A comma goes before every entry but the first. Version code "1" gives ids such as
            // com.app.a_1.
            list.append(list.length() == 0 ? "" : ",").append("{\"businessCode\":\"").append(code)
                    .append("\",\"info\":{\"versionCode\":\"1\",\"imgSize\":100,\"imgHash\":\"00ff\",")
                    .append("\"autoUrl\":\"http://127.0.0.1/files/").append(code).append("\"}}");
        }
        pkg.add("opex", json("{\"title\":\"Apps\",\"opexPackage\":[" + list + "]}"));
        return pkg;
    }

    /**
     * Checks with the server listing {@code first}, then again with it listing {@code second}
     * instead (the same version, one opex package fewer: 11202, so the service checks down), and
     * returns the check-down request the server got.
     */
    private UpdateServer.Received checkTwice(JsonObject first, JsonObject second) throws Exception {
        server.addPackage(first);
        OTAService service = StartTest.startService();
        Intent check = new Intent("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE");
        service.onStartCommand(check, 0, 1);
        // Both opex ids must be stored before the second answer is set up.
        QueryOtaUpdateRunnableTest.waitFor(() -> opexIds().size() == 2);
        assertEquals(2, opexIds().size());
        server.clearPackages();
        server.addPackage(second);
        service.onStartCommand(check, 0, 2);
        // Two checks, then the check-down, which is the third request (index 2).
        QueryOtaUpdateRunnableTest.waitFor(() -> server.getReceived().size() == 3);
        UpdateServer.Received down = server.getReceived().get(2);
        assertEquals("/checkDown/v2", down.path);
        // The check-down names the build id from the first answer.
        assertEquals(first.get("id").getAsString(), down.params.getAsJsonArray("ids").get(0).getAsString());
        return down;
    }

    /** The version is still offered, one of its opex packages is not: that package's data is cleared. */
    @Test
    public void withdrawnOpexPackageIsCheckedDown() throws Exception {
        checkTwice(pkgWithOpex("build-1", "com.app.a", "com.app.b"), pkgWithOpex("build-1", "com.app.a"));
        QueryOtaUpdateRunnableTest.waitFor(() -> opexIds().size() == 1);
        assertEquals(Set.of("com.app.a_1"), opexIds());
        assertTrue(DbHelper.getInstance().getPackageById("com.app.b_1").packageNames.isEmpty());
        assertFalse(DbHelper.getInstance().getPackageById("com.app.a_1").packageNames.isEmpty());
        // The full clean flag stays off when only an opex package is withdrawn. It is set only
        // when the build itself is replaced.
        assertFalse(DefaultPrefStore.getInstance().getBoolean("clearDown_clean_data", false));
    }

    /** The build the device holds is no longer offered (replaced by another): all its data is cleared. */
    @Test
    public void withdrawnVersionIsCheckedDownAndCleared() throws Exception {
        checkTwice(pkgWithOpex("build-1", "com.app.a", "com.app.b"), pkgWithOpex("build-2", "com.app.a"));
        QueryOtaUpdateRunnableTest.waitFor(() -> DefaultPrefStore.getInstance().getBoolean("clearDown_clean_data", false));
        assertTrue(DefaultPrefStore.getInstance().getBoolean("clearDown_clean_data", false));
        assertTrue(DbHelper.getInstance().getPackageById("com.app.a_1").packageNames.isEmpty());
        assertTrue(DbHelper.getInstance().getUpdatePackageList() == null
                || DbHelper.getInstance().getUpdatePackageList().packageNames.isEmpty());
    }

    private static Set<String> opexIds() {
        // An empty set when nothing has been stored yet.
        return DefaultPrefStore.getInstance().readObject("opexIdSet", new java.util.HashSet<String>());
    }
}
