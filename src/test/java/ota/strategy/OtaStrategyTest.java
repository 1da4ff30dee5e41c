package ota.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.oplus.ota.StartTest;
import com.oplus.ota.server.UpdateServer;
import com.oplus.ota.service.OTAService;
import com.oplus.ota.strategy.ConnectivityJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Constructor;
import java.time.Duration;

import app.prefs.DefaultPrefStore;
import ota.query.QueryOtaUpdateRunnableTest;

/**
 * The scheduled check: OtaStrategy sets the check-cycle job, and the job, when the system runs it,
 * starts OTAService with the update query, which reaches the update-server stand-in; the version
 * it finds is announced by the red dot and StrategyReceiver's download reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaStrategyTest {

    @Test
    public void scheduledCheckQueriesTheServer() throws Exception {
        QueryOtaUpdateRunnableTest.freshDevice();
        UpdateServer server = QueryOtaUpdateRunnableTest.startServer();
        try {
            server.addPackage(QueryOtaUpdateRunnableTest.pkg(QueryOtaUpdateRunnableTest.NEW_VERSION, "11.A.12"));
            Application app = RuntimeEnvironment.getApplication();
            Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
            OtaStrategy.scheduleCheckCycleJob(app);
            // OtaStrategy is expected to schedule the job under this id. getPendingJob gives null
            // when nothing is scheduled.
            JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(20190905);
            assertNotNull(job);
            assertEquals(ConnectivityJobService.class.getName(), job.getService().getClassName());
            assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
            // the next slot is within a day plus the offset (at most 8 h)
            assertTrue(job.getMinLatencyMillis() >= 0 && job.getMinLatencyMillis() <= (86400L + 28800L) * 1000L);

            // the system runs the job, past the first minutes after boot (deep-sleep guard)
            ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
            // The service is created but never bound. onStartJob is called directly, as the system
            // would call it.
            ConnectivityJobService jobService = Robolectric.buildService(ConnectivityJobService.class).create().get();
            // true means work goes on after onStartJob returns, so the job's end is awaited below.
            assertTrue(jobService.onStartJob(jobParameters(job.getId())));
            Intent[] started = new Intent[1];
            // The one-element array lets the lambda hand the started intent out, since a lambda
            // cannot assign a local variable.
            QueryOtaUpdateRunnableTest.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
            assertEquals("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE", started[0].getAction());
            assertEquals("auto", started[0].getStringExtra("query_update_mode"));
            // the job's other steps end before the check is run, and the job is not asked again
            QueryOtaUpdateRunnableTest.waitFor(() -> shadowOf(jobService).getIsJobFinished());
            assertTrue(shadowOf(jobService).getIsJobFinished());

            OTAService service = StartTest.startService();
            // The intent is delivered by hand. startId 1 here and 2 below keep the two deliveries
            // apart.
            service.onStartCommand(started[0], 0, 1);
            // the query carried the device's version and its answer, the newer package, is stored as found
            QueryOtaUpdateRunnableTest.waitFor(() -> DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state") == 1);
            assertEquals(1, DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state"));
            assertEquals(QueryOtaUpdateRunnableTest.DEVICE_VERSION, server.getReceived().stream()
                    .filter(r -> r.path.startsWith("/update/")).findFirst().get().otaVersion);

            // no screen started the check: the red dot is set and StrategyReceiver asked, whose
            // rules wait a day from the find; a day later the next check pops the download reminder
            ShadowSettings.setCanDrawOverlays(true);
            QueryOtaUpdateRunnableTest.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> "oplus.intent.action.OTA_SHOW_DOWNLOAD_DIALOG".equals(i.getAction())));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, Settings.System.getInt(app.getContentResolver(), "oplus_custom_ota_dot_on_launcher", 0));
            // No reminder yet: StrategyReceiver's rules hold it back for a day after the find.
            assertNull(ShadowDialog.getLatestDialog());
            // Backdating the last reminder by exactly a day (86,400,000 ms) lets the next check
            // show it.
            DefaultPrefStore.getInstance().putLong2("key_last_show_download_notify_time", System.currentTimeMillis() - 86400000L);
            service.onStartCommand(started[0], 0, 2);
            QueryOtaUpdateRunnableTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // This runs in finally, so the server settings are cleared even when an assertion
            // fails.
            QueryOtaUpdateRunnableTest.stopServer(server);
        }
    }

    /** JobParameters as the system hands them over (its constructor is hidden): only the job id set. */
    private static JobParameters jobParameters(int jobId) throws Exception {
        // This takes the first constructor with two or more parameters. ints get the job id,
        // booleans false and every other parameter null. That constructor must therefore accept
        // nulls.
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length < 2) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == int.class ? (Object) jobId : types[i] == boolean.class ? (Object) false : null;
            }
            c.setAccessible(true);
            return (JobParameters) c.newInstance(args);
        }
        throw new AssertionError("no JobParameters constructor");
    }
}
