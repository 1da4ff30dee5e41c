/*
 * Drives AutoDownloadJobService.onStartJob directly under Robolectric, with cleared stores and a
 * fresh download-manager singleton. With a pending update state, an auto download starts and later
 * ends the job through jobFinished. With a finished update, the job is refused at once. Each test
 * builds its own service controller and destroys it at the end.
 */
package com.oplus.ota.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import app.download.OtaDownloadManager;
import app.prefs.DefaultPrefStore;

import com.oplus.ota.StartTest;
import com.oplus.ota.strategy.ConnectivityJobServiceTest;
import com.oplus.ota.strategy.StrategyReceiverTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The auto-download job (id 2002101) as the scheduler runs it: the download manager is started
 * and ends the job through AutoDownloadCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadJobServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StrategyReceiverTest.resetSingletons(app);
        // Nulling the static INSTANCE field makes the test use a new OtaDownloadManager, so
        // download state from an earlier test is not reused; resetSingletons does not touch this
        // class.
        ReflectionHelpers.setStaticField(OtaDownloadManager.class, "INSTANCE", null);
        StartTest.startService();
    }

    @Test
    public void autoDownloadRunsToJobFinished() throws Exception {
        DefaultPrefStore.getInstance().putInt2(1, "update_state");
        ServiceController<AutoDownloadJobService> controller = Robolectric.buildService(AutoDownloadJobService.class).create();
        AutoDownloadJobService service = controller.get();
        // A true result means the job keeps running after onStartJob returns. Its end is reported
        // later through jobFinished, which waitFinished polls for at most 200 rounds of 25 ms,
        // about 5 seconds.
        assertTrue(service.onStartJob(ConnectivityJobServiceTest.jobParams(2002101)));
        assertTrue(DefaultPrefStore.getInstance().getBooleanOrDefault("auto_download", false));
        assertTrue(ConnectivityJobServiceTest.waitFinished(service));
        // The finished job's service goes away and leaves the download manager.
        controller.destroy();
    }

    @Test
    public void finishedUpdateEndsTheJobAtOnce() throws Exception {
        DefaultPrefStore.getInstance().putInt2(6, "update_state");
        ServiceController<AutoDownloadJobService> controller = Robolectric.buildService(AutoDownloadJobService.class).create();
        // With update_state 6, onStartJob returns false, so the job counts as done when the call
        // returns and the auto_download flag is never set.
        assertFalse(controller.get().onStartJob(ConnectivityJobServiceTest.jobParams(2002101)));
        assertFalse(DefaultPrefStore.getInstance().getBooleanOrDefault("auto_download", false));
        controller.destroy();
    }
}
