package app.ota.updateresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.provider.Settings;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.ota.server.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.ota.core.NotificationHelper;
import app.ota.init.OtaInitRunnable;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import ota.query.QueryOtaUpdateRunnableTest;

/**
 * The app's start after the device restarted from an install (update_state 17): the result is
 * inferred from the running version, told to the user and reported to the update server, once.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateResultHelperTest {
    /**
     * The framework feature that marks this boot's install result as handled.
     */
    private static final String GUARD = "oplus.software.deal_update_result";
    private Application app;
    private UpdateServer server;

    /**
     * Waits until the result handling of this test's app start is over: the first start in the
     * process handles it and sets the framework's feature; the init threads of later starts end there.
     */
    public static void waitForStart() throws Exception {
        // Waits for the feature, then joins each thread still inside OtaInitRunnable for up to 15
        // s, so a start left over from application creation cannot write state after the test has
        // reset it.
        QueryOtaUpdateRunnableTest.waitFor(() -> OplusFeatureConfigManager.getInstance().hasFeature(GUARD));
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(OtaInitRunnable.class.getName()))) {
                t.getKey().join(15000);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // This must come before any reset, or the application's own start could overwrite the
        // fresh state.
        waitForStart();
        app = RuntimeEnvironment.getApplication();
        QueryOtaUpdateRunnableTest.freshDevice();
        ReflectionHelpers.setStaticField(UpdateResultHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        server = QueryOtaUpdateRunnableTest.startServer();
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        // a new boot: the framework has not yet been told that the result was handled
        OplusFeatureConfigManager.getInstance().disableFeature(GUARD);
        // 17: the package was handed to recovery and the device restarted
        DefaultPrefStore.getInstance().putInt2(17, "update_state");
        // The result is inferred by comparing the running version with the target; this is the
        // version before the install.
        DefaultPrefStore.getInstance().putString("old_otaVersion", "PXA110_11.A.08_0080_202312010000");
    }

    @After
    public void tearDown() {
        QueryOtaUpdateRunnableTest.stopServer(server);
        // Set again so later app starts in the process treat the result as handled and end early.
        OplusFeatureConfigManager.getInstance().enableFeature(GUARD);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    /** The app's start, as OTAApplication runs it, after installing target; returns the reports the server took. */
    private List<String> startAndWaitForReport(String target) throws Exception {
        DefaultPrefStore.getInstance().putString("new_otaVersion", target);
        DefaultPrefStore.getInstance().putString("realOtaVersion", target);
        new OtaInitRunnable().run();
        // The first report marks the end of handling, and by then the feature must be set.
        QueryOtaUpdateRunnableTest.waitFor(() -> !server.getReceived().isEmpty());
        assertTrue(OplusFeatureConfigManager.getInstance().hasFeature(GUARD));
        // Only feedback reports are kept, each as "optCode futureOtaVersion", for example "SUCC "
        // + target.
        return server.getReceived().stream().filter(r -> r.path.equals("/feedback/v2"))
                .map(r -> r.params.get("optCode").getAsString() + " "
                        + r.params.getAsJsonObject("devInfo").get("futureOtaVersion").getAsString())
                .collect(Collectors.toList());
    }

    @Test
    public void restartedOnTheNewVersionIsReportedAsSuccess() throws Exception {
        // The target is the version the device runs, so the install counts as a success.
        String target = QueryOtaUpdateRunnableTest.DEVICE_VERSION;
        assertEquals(Arrays.asList("SUCC " + target), startAndWaitForReport(target));
        // 88766 is the id of the result notification, shown only on success.
        assertNotNull(notifications().getNotification(88766));
        assertFalse(PersistentPrefStore.getInstance().getBooleanOrDefault("last_install_failed", true));
        // the update's data is cleared, so the main screen starts afresh
        assertEquals(-1, DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state"));
        // a later start of the app in the same boot leaves the stored state alone
        DefaultPrefStore.getInstance().putInt2(17, "update_state");
        // The feature is still set, so this start ends before touching update_state.
        new OtaInitRunnable().run();
        assertEquals(17, DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state"));
    }

    @Test
    public void restartedOnTheOldVersionIsReportedAsFailure() throws Exception {
        // The target differs from the running version, so the install counts as failed and no
        // notification appears.
        String target = QueryOtaUpdateRunnableTest.NEW_VERSION;
        assertEquals(Arrays.asList("FAIL " + target), startAndWaitForReport(target));
        assertNull(notifications().getNotification(88766));
        assertTrue(PersistentPrefStore.getInstance().getBooleanOrDefault("last_install_failed", false));
    }
}
