/*
 * Runs the questionnaire-enabled check twice through OTAService.onStartCommand against a local
 * UpdateServer, first with the server reporting the questionnaire open and then closed.
 * questionnaireAlarm searches the AlarmManager shadow for the pending broadcast that starts the
 * questionnaire. The open answer must schedule that alarm a week ahead and store an expected show
 * time; the closed answer must remove it, and the server must have seen two status checks. The
 * finally block clears the support setting and reruns ServerConfig.init2 so the setting does not
 * carry into later tests.
 */
package ota.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.oplus.ota.OTAApplication;
import com.oplus.ota.StartTest;
import com.oplus.ota.server.UpdateServer;
import com.oplus.ota.service.OTAService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import app.ota.core.ServerConfig;
import app.prefs.PersistentPrefStore;

/**
 * The questionnaire query, as the check-cycle job starts it (OTAService, CheckQuestionnaireRunnable,
 * RequestBuilder, ResponseParser), against the update-server stand-in: an open questionnaire sets
 * the strategy's alarm a week ahead, a closed one cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckQuestionnaireRunnableTest {

    /**
     * Matches on the action of the intent saved in each alarm's PendingIntent, skipping alarms
     * without an operation, and returns null when no such alarm is set.
     */
    private static ScheduledAlarm questionnaireAlarm(AlarmManager am) {
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (alarm.operation != null && "oplus.intent.action.START_OTA_QUESTIONNAIRE"
                    .equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void openQuestionnaireSetsTheAlarmAndClosedOneCancelsIt() throws Exception {
        QueryOtaUpdateRunnableTest.freshDevice();
        UpdateServer server = QueryOtaUpdateRunnableTest.startServer();
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Support is switched on and ServerConfig.init2 rerun before any check, so the config
            // read by the service includes it.
            Settings.Global.putString(app.getContentResolver(), "com.oplus.ota.questionnaire_support", "1");
            ServerConfig.init2((OTAApplication) app);
            Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
            AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            OTAService service = StartTest.startService();
            Intent check = new Intent("oplus.intent.action.OTA_CHECK_QUESTIONNAIRE_ENABLED");

            server.setQuestionnaireEnabled(true);
            // The time taken before the call gives a lower bound: if it is T, the trigger must lie
            // between T plus a week and the current time plus a week.
            long before = System.currentTimeMillis();
            service.onStartCommand(check, 0, 1);
            QueryOtaUpdateRunnableTest.waitFor(() -> questionnaireAlarm(am) != null);
            ScheduledAlarm alarm = questionnaireAlarm(am);
            assertNotNull(alarm);
            assertTrue(shadowOf(alarm.operation).isBroadcast());
            // 7 * 24 * 3600 * 1000 = 604,800,000 ms, one week.
            long week = 7 * 24 * 3600 * 1000L;
            assertTrue(alarm.triggerAtTime >= before + week && alarm.triggerAtTime <= System.currentTimeMillis() + week);
            assertTrue(PersistentPrefStore.getInstance().getLongOrDefault("expect_show_questionnaire_time", -1L) > 0);

            server.setQuestionnaireEnabled(false);
            // A second command with start id 2; this time the server answers closed.
            service.onStartCommand(check, 0, 2);
            QueryOtaUpdateRunnableTest.waitFor(() -> questionnaireAlarm(am) == null);
            assertNull(questionnaireAlarm(am));
            // Each of the two commands sent exactly one status check.
            assertEquals(2, server.getReceived().stream().filter(r -> r.path.startsWith("/checkStatus/")).count());
        } finally {
            // Restored in finally so a failed assert still leaves the support setting cleared and
            // the config reloaded.
            Settings.Global.putString(app.getContentResolver(), "com.oplus.ota.questionnaire_support", null);
            ServerConfig.init2((OTAApplication) app);
            QueryOtaUpdateRunnableTest.stopServer(server);
        }
    }
}
