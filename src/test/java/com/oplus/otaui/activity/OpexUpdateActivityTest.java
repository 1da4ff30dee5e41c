package com.oplus.otaui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.garberex.appcompat.progressbar.COUIInstallLoadProgress;
import com.oplus.ota.R;
import com.oplus.ota.opex.OpexUpdateManager;
import com.oplus.otaui.activity.fragment.opex.FragmentOpexLoading;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;

/**
 * The opex screen opened from the update settings: loading, then the add-on packages that the
 * device's service (stand-in provider com.oplus.sau.db) offers, their download with progress and
 * install, or no-network when the network is down.
 */
@RunWith(RobolectricTestRunner.class)
public class OpexUpdateActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The manager is a process-wide singleton holding the first screen; each test starts afresh.
        Field instance = OpexUpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so set is given a null target.
        instance.set(null, null);
        // The preference store outlives the test's app: no opex state is stored on a fresh device.
        DefaultPrefStore.getInstance().removeKey("opex_update_state");
    }

    private void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Up means a connected Wi-Fi as the active network, and down means no active network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
    }

    private static boolean loadingShown(OpexUpdateActivity activity) {
        // Any other fragment in right_layout, or none, counts as not loading.
        return activity.getFragmentManager().findFragmentById(R.id.right_layout) instanceof FragmentOpexLoading;
    }

    /**
     * Opens the screen as the user does, from the add-on item of the update settings, which is
     * shown when the device's SAU app (15000015 or later) is installed.
     */
    private ActivityController<OpexUpdateActivity> openOpex() {
        PackageInfo sau = new PackageInfo();
        sau.packageName = "com.oplus.sau";
        // The add-on item appears only for 15000015 or later, so this is the lowest version that
        // shows it.
        sau.setLongVersionCode(15000015L);
        sau.applicationInfo = new ApplicationInfo();
        sau.applicationInfo.packageName = sau.packageName;
        sau.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(sau);
        // setup brings the activity to resumed. The idle lets the preference fragment attach
        // before it is looked up.
        OtaFeatureSelectActivity settings = Robolectric.buildActivity(OtaFeatureSelectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_lay);
        // The click only records the started intent. The screen is then built from that intent, so
        // it gets the same extras the settings put in.
        fragment.findPreference("opex_upgrade_item").performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(OpexUpdateActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OpexUpdateActivity.class, intent).setup();
    }

    /** An opex package (type 20) stored as the update query stores it, and the network up. */
    private ActivityController<OpexUpdateActivity> openWithAnOfferedPackage() {
        ContentValues pkg = new ContentValues();
        pkg.put("package_name", "opex_maps");
        pkg.put("version_name", "1.0.2");
        pkg.put("type", 20);
        // 3 × 1024 × 1024 bytes, which the summary shows as "3.0MB".
        pkg.put("size", 3L * 1024 * 1024);
        // The row is stored before the screen opens, so the screen's first query finds it.
        DbHelper.getInstance().insert2(pkg);
        setNetwork(true);
        return openOpex();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        // At most 300 rounds of 50 ms, about 15 s of real and looper time. Returns false on
        // timeout, so callers assert the result.
        for (int i = 0; i < 300 && !met; i++) {
            // The clock moves as real time does, so the delayed steps of the service run too.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            met = condition.getAsBoolean();
        }
        return met;
    }

    /** A tap on the button, after the pause its single-click guard asks between taps. */
    private static void tap(View button) {
        // These 600 ms are looper time only; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        button.performClick();
    }

    /**
     * Leaves the screen and waits for its status listener to stop (it clears need_shut_down as it
     * ends), so that it does not report into the next test.
     */
    private static void close(ActivityController<OpexUpdateActivity> controller) throws InterruptedException {
        controller.pause().stop().destroy();
        // Waits at most 60 × 50 ms = 3 s. It ends early once need_shut_down is false or absent.
        for (int i = 0; i < 60 && DefaultPrefStore.getInstance().getBooleanOrDefault("need_shut_down", false); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void showsLoadingThenTheOfferedPackages() throws Exception {
        ActivityController<OpexUpdateActivity> controller = openWithAnOfferedPackage();
        OpexUpdateActivity activity = controller.get();
        assertTrue(loadingShown(activity));
        // version_content stays hidden while the loading page is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.version_content).getVisibility());

        TextView summary = activity.findViewById(R.id.text_view_summary_ota);
        assertTrue(waitFor(() -> summary.getText().length() > 0));
        // "1" is the package count of the single stored row, and "3.0MB" is its 3 × 1024 × 1024
        // bytes.
        assertEquals(activity.getString(R.string.version_info, "1", "3.0MB"), summary.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_container).getVisibility());
        assertFalse(loadingShown(activity));
        close(controller);
    }

    @Test
    public void downloadsWithProgressThenInstalls() throws Exception {
        ActivityController<OpexUpdateActivity> controller = openWithAnOfferedPackage();
        OpexUpdateActivity activity = controller.get();
        COUIInstallLoadProgress button = activity.findViewById(R.id.opex_progress_bar);
        // The button first settles on the opex_error text, and the first tap comes only after
        // that.
        assertTrue(waitFor(() -> activity.getString(R.string.opex_error).contentEquals(button.getText())));

        tap(button);
        assertTrue(waitFor(() -> button.getText().toString()
                .startsWith(activity.getString(R.string.opex_downloading_progress, ""))));
        assertTrue(waitFor(() -> activity.getString(R.string.install_now).contentEquals(button.getText())));

        tap(button);
        assertTrue(waitFor(() -> activity.getString(R.string.opex_has_installed).contentEquals(button.getText())));
        // The toast is checked only once the button shows opex_has_installed.
        assertEquals(activity.getString(R.string.opex_install_success), ShadowToast.getTextOfLatestToast());
        close(controller);
    }

    @Test
    public void showsNoNetworkWhenTheNetworkIsDown() throws Exception {
        // The network is down before the screen opens, so the screen never shows the loading page.
        setNetwork(false);
        ActivityController<OpexUpdateActivity> controller = openOpex();
        OpexUpdateActivity activity = controller.get();
        TextView noNetwork = activity.findViewById(R.id.text_no_network);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        assertEquals(activity.getString(R.string.network_unavailable), noNetwork.getText().toString());
        assertFalse(loadingShown(activity));
        close(controller);
    }
}
