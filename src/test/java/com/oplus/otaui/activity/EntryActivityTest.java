package com.oplus.otaui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.admin.DevicePolicyManager;
import android.app.admin.FreezePeriod;
import android.app.admin.SystemUpdatePolicy;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.widget.Toolbar;

import com.oplus.ota.R;
import com.oplus.ota.StartTest;
import com.oplus.ota.server.UpdateServer;
import com.oplus.otaui.activity.fragment.FragmentBusy;
import com.oplus.otaui.activity.fragment.FragmentIdle;
import com.oplus.otaui.activity.fragment.FragmentLoading;
import com.oplus.otaui.activity.fragment.FragmentLocalUpdate;
import com.oplus.otaui.activity.fragment.FragmentNoWifi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.MonthDay;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.ota.core.ServerConfig;
import app.ota.updateresult.UpdateResultHelperTest;
import app.prefs.DefaultPrefStore;

/**
 * The main screen opened from the launcher shows the page for the stored update state, and its
 * buttons reach the update service.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
    /**
     * Set only by useServer. tearDown stops it when it is set, and the no-network test clears it
     * after stopping it itself.
     */
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        // the start's handling of an install result is over before a test stores its state
        UpdateResultHelperTest.waitForStart();
        // The preference store is process-wide, so an update_state left by one test would choose
        // the page of the next.
        DefaultPrefStore.getInstance().clearAll();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the update-server stand-in and points the app at it, as the setting does. */
    private void useServer() throws Exception {
        // Port 0 is passed, and the URL is read back from the server after start rather than built
        // here.
        server = new UpdateServer(0);
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        Settings.Global.putString(app.getContentResolver(), "com.oplus.ota.server_url", server.getUrl());
        Settings.Global.putString(app.getContentResolver(), "com.oplus.ota.server_pubkey", server.getPublicKey());
        // loadServer reads the two settings just written, so it must come after both puts.
        ServerConfig.loadServer(app);
    }

    /**
     * The page is whatever fragment sits in fragment_container, or null before one is added.
     */
    private static Fragment page(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the main looper until the page is of the given class (at most 15 s). */
    private static void waitForPage(Activity activity, Class<?> cls) throws Exception {
        // isInstance lets a subclass end the wait, but the assertEquals then asks for the exact
        // class. It also gives the failure when the wait timed out.
        waitFor(() -> cls.isInstance(page(activity)));
        assertEquals(cls, page(activity).getClass());
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // This is real time, not looper time, because the service works off the main thread.
        // waitFor returns quietly after 15 s, so callers assert afterwards.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static int state() {
        // Returns -1 when no state is stored.
        return DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
    }

    @Test
    public void localPackageShowsLoadingWhileCheckedThenTheLocalPage() throws Exception {
        // Both the flag and the state are stored before start, so the first page is chosen from
        // them.
        DefaultPrefStore.getInstance().putBoolean2("is_local_update", true);
        DefaultPrefStore.getInstance().putInt2(14, "update_state");
        waitForPage(StartTest.start(), FragmentLoading.class);

        // The next start reads the stored state again, so 15 gives the local page instead of
        // loading.
        DefaultPrefStore.getInstance().putInt2(15, "update_state");
        waitForPage(StartTest.start(), FragmentLocalUpdate.class);
    }

    @Test
    public void installedVersionShowsTheIdlePage() throws Exception {
        useServer();
        // 17: the package was handed to recovery and the device came back up to date
        DefaultPrefStore.getInstance().putInt2(17, "update_state");
        Activity top = StartTest.start();
        waitForPage(top, FragmentIdle.class);
        assertTrue(StartTest.screen(top).contains(top.getString(R.string.system_up_to_date)));
        // its launch dialogs open over it
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void networkDownShowsNoWifiUnlessADownloadIsUnderWay() throws Exception {
        useServer();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is reported to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        // the server's host is reached, but the service finds no network for its query
        waitForPage(StartTest.start(), FragmentNoWifi.class);

        // no server to reach; a paused download (4) keeps its page, with the release notes
        server.stop();
        // Cleared so that tearDown does not stop the server a second time.
        server = null;
        // With a null URL, loadServer leaves the app with no server to query.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "com.oplus.ota.server_url", null);
        ServerConfig.loadServer(RuntimeEnvironment.getApplication());
        DefaultPrefStore.getInstance().putInt2(4, "update_state");
        // This is the release-notes address the busy page loads.
        DefaultPrefStore.getInstance().putString2("new_description", "https://127.0.0.1/notes");
        waitForPage(StartTest.start(), FragmentBusy.class);
    }

    @Test
    public void localInstallButtonReachesTheService() throws Exception {
        // Storage is reported mounted, so the install goes on to look for the package file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DefaultPrefStore.getInstance().putBoolean2("is_local_update", true);
        // 7: the local package is checked and waits for the A/B engine
        DefaultPrefStore.getInstance().putInt2(7, "update_state");
        Activity top = StartTest.start();
        waitForPage(top, FragmentLocalUpdate.class);
        // past the button's double-tap guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        top.findViewById(R.id.entry_progress).performClick();
        // OTAService.startABUpdate finds no package file and reports the failure state
        waitFor(() -> state() == 10);
        // The state is checked again because waitFor does not fail on timeout.
        assertEquals(10, state());
    }

    @Test
    public void localUpdateMenuPicksAPackageThatTheServiceChecks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the entry is offered with the developer options on
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        EntryActivity top = (EntryActivity) StartTest.start();
        // The menu item is set some time after start returns, so it is waited for before the menu
        // is used.
        waitFor(() -> top.localUpdateItem != null);
        ((Toolbar) top.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_local_update, 0);
        ShadowActivity.IntentForResult picker = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());

        File missing = new File(app.getCacheDir(), "missing_update.zip");
        // The result points at a path that is never created.
        shadowOf(top).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        // OTAService.checkLocalFile finds no package there: failed (10), shown on the local page
        waitFor(() -> state() == 10);
        waitForPage(top, FragmentLocalUpdate.class);
        assertEquals(10, state());
        // The local flag survives the failure, which keeps state 10 on the local page.
        assertTrue(DefaultPrefStore.getInstance().getBooleanOrDefault("is_local_update", false));
    }

    @Test
    public void freezePeriodFromTodayClosesTheMainScreenBeforeAnyQuery() throws Exception {
        useServer();
        Context app = RuntimeEnvironment.getApplication();
        // the administrator's policy freezes updates from today for 30 days
        SystemUpdatePolicy policy = SystemUpdatePolicy.createPostponeInstallPolicy();
        // Today's month and day open the freeze period, so today falls inside it.
        LocalDate today = LocalDate.now();
        policy.setFreezePeriods(Collections.singletonList(
                new FreezePeriod(MonthDay.from(today), MonthDay.from(today.plusDays(30)))));
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setSystemUpdatePolicy(policy);
        try {
            // finished in onCreate, the activity is only created and destroyed, as Android does
            ActivityController<EntryActivity> main = Robolectric.buildActivity(EntryActivity.class).create();
            assertTrue(main.get().isFinishing());
            assertEquals(app.getString(R.string.update_freeze_period_toast), ShadowToast.getTextOfLatestToast());
            // 30 s of looper time lets any delayed dialog or query come due before the checks
            // below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            // no dialog is opened over it, and the server is not asked
            assertNull(ShadowDialog.getLatestDialog());
            assertTrue(server.getReceived().isEmpty());
            main.destroy();
        } finally {
            // Cleared in finally, so the freeze is removed even when an assertion above fails.
            shadowOf(app.getSystemService(DevicePolicyManager.class)).setSystemUpdatePolicy(null);
        }
    }
}
