package com.oplus.ota.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The connectivity job as the job scheduler runs it when the network comes back: the feedback
 * work runs on its own thread and the job ends with jobFinished.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityJobServiceTest {

    private Application app;

    /** Job parameters as the scheduler hands them over, for the given job id. */
    public static JobParameters jobParams(int jobId) throws Exception {
        // JobParameters offers no public constructor and its hidden one varies with the platform
        // level, so the widest one with more than 3 parameters is used.
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (c.getParameterCount() > 3 && (widest == null || c.getParameterCount() > widest.getParameterCount())) {
                widest = c;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            // The first int is taken as the job id and later ints get 0; booleans are false, longs
            // 0, and every other type is null.
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : jobId;
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == long.class) {
                args[i] = 0L;
            }
        }
        // The constructor is hidden, so it must be made accessible before use.
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }

    /** Waits (bounded) for a job run on a background thread to call jobFinished. */
    public static boolean waitFinished(JobService service) throws InterruptedException {
        // Up to 200 × 25 ms, about 5 s, idling the main looper each time so callbacks posted there
        // run.
        for (int i = 0; i < 200 && !shadowOf(service).getIsJobFinished(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return shadowOf(service).getIsJobFinished();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StrategyReceiverTest.resetSingletons(app);
        // The device has been up longer than the deep-sleep grace period (5 minutes).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
    }

    @Test
    public void feedbackRunsToJobFinished() throws Exception {
        ConnectivityJobService service = Robolectric.buildService(ConnectivityJobService.class).create().get();
        // Job id 20190905 does the feedback work; true means it goes on in the background.
        assertTrue(service.onStartJob(jobParams(20190905)));
        assertTrue(waitFinished(service));
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE", check.getAction());
        // The job starts an automatic check.
        assertEquals("auto", check.getStringExtra("query_update_mode"));
    }

    @Test
    public void otherJobIdsFinishWithoutWork() throws Exception {
        ConnectivityJobService service = Robolectric.buildService(ConnectivityJobService.class).create().get();
        // Any other id ends the job at once, asks for no reschedule and starts no service.
        service.onStartJob(jobParams(1));
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
