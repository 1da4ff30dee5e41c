package update.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.widget.Toolbar;

import com.oplus.ota.R;
import com.oplus.ota.StartTest;
import com.oplus.otaui.activity.EntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.download.DownloadInstallTest;
import app.ota.core.FileManager;
import app.prefs.DefaultPrefStore;
import updateengine.UpdateEngineStandIn;

/**
 * A local update package picked on storage and handed to the main screen (EntryActivity with
 * "local_file_path", as the file manager starts it on virtual A/B, or through the main screen's
 * menu and the picker): checked, copied, verified, then installed.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String otaDir;
    private UpdateEngineStandIn engine;

    @Before
    public void setUp() throws Exception {
        // OTA_DIR is static and outlives the test. Its value is saved here and given back in
        // tearDown, and meanwhile it points at a temporary folder.
        Field dir = FileManager.class.getDeclaredField("OTA_DIR");
        dir.setAccessible(true);
        otaDir = (String) dir.get(null);
        dir.set(null, tmp.newFolder("ota").getAbsolutePath());
        // Without registered stats the free-space checks on the temporary folder would see no
        // room. 1 << 20 = 1,048,576 blocks are given as total, free and available.
        ShadowStatFs.registerStats(tmp.getRoot(), 1 << 20, 1 << 20, 1 << 20);
        // These properties select the virtual A/B route. The non-A/B test changes them through
        // nonAbDevice.
        ShadowSystemProperties.override("ro.virtual_ab.enabled", "true");
        ShadowSystemProperties.override("ro.boot.veritymode", "enforcing");
        // The engine is bound before the service starts, so the service finds it.
        engine = DownloadInstallTest.bindEngine();
        RuntimeEnvironment.getApplication();
        // The service runs before any activity, as the activity's check and copy steps use it.
        StartTest.startService();
    }

    @After
    public void tearDown() throws Exception {
        DownloadInstallTest.restoreOtaDir(otaDir);
    }

    private EntryActivity pick(File file) {
        Intent intent = new Intent().setClassName("com.oplus.ota", EntryActivity.class.getName())
                .putExtra("local_file_path", file.getAbsolutePath());
        return Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
    }

    @Test
    public void goodPackageIsCopiedVerifiedAndInstalledFromThePageButton() throws Exception {
        File pkg = tmp.newFile("update.zip");
        // The 16 KiB package carries the version name that the page is expected to show.
        Files.write(pkg.toPath(), DownloadInstallTest.abPackage(16 * 1024, "version_name_show=X_11.A.10\n"));
        EntryActivity entry = pick(pkg);
        // 33: ready to install, the page's button installs it
        waitFor(() -> state() == 33);
        File copied = new File(DefaultPrefStore.getInstance().getString("local_pkg_path"));
        // The copy, not the picked file, is what gets installed. Equal lengths show that it was
        // copied whole.
        assertEquals(pkg.length(), copied.length());
        waitFor(() -> StartTest.screen(entry).contains("X_11.A.10"));

        // the page's button, past its double-tap guard: on this virtual A/B device the engine
        // applies the copied package and the phone waits for the restart (12)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Idling a second passes the button's double-tap guard. A click sooner would be ignored.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        entry.findViewById(R.id.entry_progress).performClick();
        waitFor(() -> state() == 12);
        assertEquals(UpdateEngineStandIn.UPDATED_NEED_REBOOT, engine.getStatus());
    }

    @Test
    public void fileThatIsNoPackageFails() throws Exception {
        File notes = tmp.newFile("notes.txt");
        Files.write(notes.toPath(), "just some notes".getBytes(StandardCharsets.UTF_8));
        EntryActivity entry = pick(notes);
        // The tests read 10 as the failed state, with the reason in
        // local_update_failed_error_code.
        waitFor(() -> state() == 10);
        // no update metadata (no ota-type) in it
        assertEquals(-34, DefaultPrefStore.getInstance().getIntOrDefault(0, "local_update_failed_error_code"));
        waitFor(() -> StartTest.screen(entry).contains("This file is not a valid update package."));
    }

    @Test
    public void missingFileFails() throws Exception {
        EntryActivity entry = pick(new File(tmp.getRoot(), "gone.zip"));
        waitFor(() -> state() == 10);
        // the file cannot be opened
        assertEquals(-7, DefaultPrefStore.getInstance().getIntOrDefault(0, "local_update_failed_error_code"));
        waitFor(() -> StartTest.screen(entry).contains("The update package cannot be read."));
    }

    /**
     * Without virtual A/B the file manager's route starts no check: the main screen's menu opens
     * the picker; a file that is no package fails, and a second pick is installed through recovery.
     */
    @Test
    public void onANonAbDeviceTheMenuPicksAPackageThatRecoveryInstalls() throws Exception {
        StringBuilder bcb = new StringBuilder();
        DownloadInstallTest.nonAbDevice(bcb);
        // the menu's "Local install" is offered with the developer options on
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        EntryActivity entry = (EntryActivity) StartTest.start();
        File notes = tmp.newFile("notes.txt");
        Files.write(notes.toPath(), "just some notes".getBytes(StandardCharsets.UTF_8));
        choose(entry, notes);
        waitFor(() -> StartTest.screen(entry).contains("This file is not a valid update package."));

        // without virtual A/B the copy also needs the battery at 20% or more
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        File pkg = tmp.newFile("update.zip");
        Files.write(pkg.toPath(), DownloadInstallTest.blockPackage());
        choose(entry, pkg);
        waitFor(() -> state() == 33);
        String copied = DefaultPrefStore.getInstance().getString("local_pkg_path");
        // the page's button, past its double-tap guard: the copied package is named to recovery
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        entry.findViewById(R.id.entry_progress).performClick();
        PowerManager power = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
        waitFor(() -> shadowOf(power).getTimesRebooted() > 0);
        assertEquals("recovery", shadowOf(power).getRebootReasons().get(0));
        // The boot command must name the copied package as its first line.
        assertTrue(bcb.toString(), bcb.toString().startsWith("--update_package=" + copied + "\n"));
    }

    /** The main screen's menu "Local install", then the file picked in the picker it opens. */
    private static void choose(EntryActivity entry, File file) {
        ((Toolbar) entry.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_local_update, 0);
        // The picker is never shown. Its result is delivered by hand with the file's URI, as if
        // the file had been picked.
        ShadowActivity.IntentForResult picker = shadowOf(entry).getNextStartedActivityForResult();
        shadowOf(entry).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static int state() {
        return DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Unlike QueryOtaUpdateRunnableTest.waitFor, this one fails after 20 s and reports
        // update_state, so a stuck step names the state it stopped in.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; update_state=" + state());
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
