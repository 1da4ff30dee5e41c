package update.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IRecoverySystem;
import android.os.IUpdateEngine;
import android.os.PowerManager;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ota.core.FileManager;
import app.prefs.DefaultPrefStore;
import updateengine.UpdateEngineStandIn;

/**
 * A local update package picked on storage and handed to the main screen (EntryActivity with
 * "local_file_path", as the file manager starts it): checked, copied, verified, then installed.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String otaDir;

    @Before
    public void setUp() throws Exception {
        Field dir = FileManager.class.getDeclaredField("OTA_DIR");
        dir.setAccessible(true);
        otaDir = (String) dir.get(null);
        dir.set(null, tmp.newFolder("ota").getAbsolutePath());
        ShadowStatFs.registerStats(tmp.getRoot(), 1 << 20, 1 << 20, 1 << 20);
        ShadowSystemProperties.override("ro.virtual_ab.enabled", "true");
        ShadowSystemProperties.override("ro.boot.veritymode", "enforcing");
        ShadowServiceManager.addBinderService(UpdateEngineStandIn.SERVICE_NAME, IUpdateEngine.class, new UpdateEngineStandIn());
        RuntimeEnvironment.getApplication();
        StartTest.startService();
    }

    @After
    public void tearDown() throws Exception {
        app.download.DownloadInstallTest.restoreOtaDir(otaDir);
    }

    private EntryActivity pick(File file) {
        Intent intent = new Intent().setClassName("com.oplus.ota", EntryActivity.class.getName())
                .putExtra("local_file_path", file.getAbsolutePath());
        return Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
    }

    @Test
    public void goodPackageIsCopiedVerifiedAndHandedToInstall() throws Exception {
        File pkg = tmp.newFile("update.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg))) {
            zip.putNextEntry(new ZipEntry("META-INF/com/android/metadata"));
            zip.write("ota-type=AB\nversion_name_show=X_11.A.10\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        EntryActivity entry = pick(pkg);
        waitFor(() -> state() == 15);
        File copied = new File(DefaultPrefStore.getInstance().getString("local_pkg_path"));
        assertEquals(pkg.length(), copied.length());
        waitFor(() -> StartTest.screen(entry).contains("X_11.A.10"));

        // The recovery service takes the boot command; the device then reboots into recovery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECOVERY");
        Binder binder = new Binder();
        IRecoverySystem recovery = (IRecoverySystem) Proxy.newProxyInstance(IRecoverySystem.class.getClassLoader(),
                new Class<?>[] {IRecoverySystem.class}, (proxy, method, args) ->
                        method.getName().equals("asBinder") ? binder : method.getReturnType() == boolean.class ? true : null);
        binder.attachInterface(recovery, "android.os.IRecoverySystem");
        ShadowServiceManager.addBinderService("recovery", IRecoverySystem.class, recovery);
        entry.startInstall();
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        waitFor(() -> shadowOf(power).getTimesRebooted() > 0);
        assertTrue(shadowOf(power).getRebootReasons().contains("recovery"));
    }

    @Test
    public void fileThatIsNoPackageFails() throws Exception {
        File notes = tmp.newFile("notes.txt");
        java.nio.file.Files.write(notes.toPath(), "just some notes".getBytes(StandardCharsets.UTF_8));
        EntryActivity entry = pick(notes);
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

    private static int state() {
        return DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; update_state=" + state());
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
