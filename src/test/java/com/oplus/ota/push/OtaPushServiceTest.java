/*
 * Sends push messages to OtaPushService the way the push SDK delivers them, then reads what the
 * service caused: a report intent, a started check, a scheduled alarm or a stored flag. push
 * builds the JSON message and intent, starts the service and waits until it stops itself.
 * nextReport then takes the next started service, which each test expects to be the result report.
 * setUp records the one version path the device knows, and the last test replaces it to make a
 * push unfit.
 */
package com.oplus.ota.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;

import com.heytap.mcssdk.AppPushService;
import com.oplus.ota.strategy.StrategyReceiverTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import push.message.DownloadTask;

/**
 * A push message as the push SDK delivers it to OtaPushService: it reaches OtaPushHelper, which
 * checks it against the device and starts, schedules or reports what it says.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaPushServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StrategyReceiverTest.resetSingletons(app);
        // The device knows this SOTA version path, so pushes naming it fit the device.
        DefaultPrefStore.getInstance().writeValue("new_shelf_version_path_array", "[\"S1\"]");
    }

    /**
     * Every message carries expectSotaVersion S1, an empty productNames array and randomTime 1, so
     * only the action and expectOtaVersion change between calls.
     */
    private OtaPushService push(String action, String expectOtaVersion) throws Exception {
        JSONObject json = new JSONObject().put("action", action).put("expectOtaVersion", expectOtaVersion)
                .put("expectSotaVersion", "S1").put("productNames", new org.json.JSONArray()).put("randomTime", 1);
        Intent intent = new Intent(app, OtaPushService.class).putExtra(AppPushService.EXTRA_TYPE, DownloadTask.TYPE)
                .putExtra(AppPushService.EXTRA_CONTENT, json.toString()).putExtra(AppPushService.EXTRA_MESSAGE_ID, "m1");
        // startCommand passes flags 0 and start id 1. The message is handled off the call, so the
        // loop idles the main looper and sleeps 20 ms per round, for at most 200 rounds or about 4
        // seconds, until the service has stopped itself.
        OtaPushService service = Robolectric.buildService(OtaPushService.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        return service;
    }

    /** The push result that OtaPushHelper reported to OTAService. */
    private String nextReport() {
        // getNextStartedService removes the intent it returns, so repeated calls walk the started
        // services in order; the report must be the first one waiting.
        Intent report = shadowOf(app).getNextStartedService();
        assertNotNull(report);
        assertEquals("oplus.intent.action.OTA_REPORT_PUSH_RESULT", report.getAction());
        return report.getStringExtra("data");
    }

    @Test
    public void clearOtaClearsAndStartsACheck() throws Exception {
        DefaultPrefStore.getInstance().putInt2(3, "update_state");
        DefaultPrefStore.getInstance().writeValue("new_otaVersion", "A_B_0123_C");
        push("clearOta", "A_B_0123_C");
        assertTrue(nextReport().contains("CLIENT_SUCCESS"));
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE", check.getAction());
        assertEquals("push", check.getStringExtra("query_update_mode"));
        // The clear push also sets push_clear_data in the persistent store, which resetSingletons
        // empties before each test.
        assertTrue(PersistentPrefStore.getInstance().getBooleanOrDefault("push_clear_data", false));
    }

    @Test
    public void queriesAreScheduledAndUnfitPushesRefused() throws Exception {
        // A newer version than the one pending: the check is scheduled within randomTime hours.
        DefaultPrefStore.getInstance().putInt2(1, "update_state");
        DefaultPrefStore.getInstance().writeValue("new_otaVersion", "A_B_0100_C");
        push("queryOtaUpdate", "A_B_0123_C");
        assertTrue(nextReport().contains("CLIENT_SUCCESS"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent scheduled = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE", scheduled.getAction());
        // Only an upper bound is checked: the alarm must fire within now plus 3,600,000 ms, one
        // hour, matching randomTime 1.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime <= System.currentTimeMillis() + 3600000L);

        // The enterprise query skips the device checks and schedules the enterprise service.
        push("queryEnterpriseOtaUpdate", "");
        boolean enterprise = false;
        // All alarms are scanned instead of peeking, because the query alarm from the first push
        // is still scheduled and may come first.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            enterprise |= saved.getComponent() != null
                    && "com.oplus.ota.enterprise.EnterpriseOTAService".equals(saved.getComponent().getClassName());
        }
        assertTrue(enterprise);

        // A push for a version path this device does not have is refused with -40.
        DefaultPrefStore.getInstance().writeValue("new_shelf_version_path_array", "[\"S2\"]");
        push("queryOtaUpdate", "A_B_0123_C");
        assertTrue(nextReport().contains("-40"));
    }
}
