package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IUpdateEngine;
import android.os.PowerManager;

import com.oplus.ota.StartTest;
import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.server.UpdateServer;
import com.oplus.ota.service.IOTAUICtrl;
import com.oplus.ota.service.OTAService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ota.core.FileManager;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import ota.AbUpdateManager;
import updateengine.UpdateEngineStandIn;

/**
 * Download, verify and A/B install of an update package, driven through the service's binder as
 * the main screen drives it; the package is served by the update-server stand-in over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadInstallTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UpdateServer server;
    private IOTAUICtrl ctrl;
    private UpdateEngineStandIn engine;

    private String otaDir;

    @Before
    public void setUp() throws Exception {
        // The OTA tree lives on the device's /data; here it is a temporary folder with free space.
        Field dir = FileManager.class.getDeclaredField("OTA_DIR");
        dir.setAccessible(true);
        otaDir = (String) dir.get(null);
        dir.set(null, tmp.getRoot().getAbsolutePath());
        ShadowStatFs.registerStats(tmp.getRoot(), 1 << 20, 1 << 20, 1 << 20);
        ShadowSystemProperties.override("ro.virtual_ab.enabled", "true");
        ShadowSystemProperties.override("ro.boot.veritymode", "enforcing");
        engine = new UpdateEngineStandIn();
        ShadowServiceManager.addBinderService(UpdateEngineStandIn.SERVICE_NAME, IUpdateEngine.class, engine);
        // The A/B manager is made once per process; it is made again so it binds this engine.
        Field instance = AbUpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AbUpdateManager.getInstance().setContext((com.oplus.ota.OTAApplication) RuntimeEnvironment.getApplication());
        AbUpdateManager.getInstance().bindEngineAsync();

        server = new UpdateServer(0);
        server.start();
        OTAService service = StartTest.startService();
        Intent intent = new Intent().setComponent(new ComponentName(service, OTAService.class));
        ctrl = IOTAUICtrl.Stub.asInterface(service.onBind(intent));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        restoreOtaDir(otaDir);
    }

    @Test
    public void downloadReachesFullSizeVerifiesAndInstallsToRebootState() throws Exception {
        byte[] pkg = abPackage(64 * 1024);
        addPackage("dl-good", pkg);
        ctrl.startDownload(1, "manual");
        waitFor(() -> state() == 6);
        PackageListInfo info = DbHelper.getInstance().getUpdatePackageList();
        assertEquals(pkg.length, (long) info.downloadedSizes.get(0));
        assertEquals(2, (int) info.downloadStates.get(0));

        ctrl.startABUpdate();
        waitFor(() -> state() == 12);
        assertEquals(UpdateEngineStandIn.UPDATED_NEED_REBOOT, engine.getStatus());

        // the user's "restart": the device reboots into the new slot
        ctrl.rebootToSwitchSlot();
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        waitFor(() -> shadowOf(power).getTimesRebooted() > 0);
    }

    @Test
    public void pauseThenResumeContinuesFromTheByteReached() throws Exception {
        // 4 MiB in 3 pieces: the download writes in 1 MiB windows, so each piece has a byte
        // reached to resume from once it has passed a window's end.
        server.setChunkDelayMs(10);
        byte[] pkg = abPackage(4 << 20);
        addPackage("dl-pause", pkg);
        ctrl.startDownload(1, "manual");
        waitFor(() -> DbHelper.getInstance().getDownloadedSize() > 0);
        ctrl.pauseDownload();
        // a manual pause: reason -5, state 4
        waitFor(() -> state() == 4);
        assertEquals(-5, DefaultPrefStore.getInstance().getIntOrDefault(0, "reason"));
        int asked = server.getRanges().size();

        server.setChunkDelayMs(0);
        ctrl.startDownload(1, "manual");
        waitFor(() -> state() == 6);
        List<String> resumed = server.getRanges().subList(asked, server.getRanges().size());
        // no new start from byte 0: the pieces continue, at least one from inside its range
        assertTrue(resumed.toString(), !resumed.contains("dl-pause.zip bytes=0-"));
        boolean inside = false;
        for (String range : resumed) {
            long from = Long.parseLong(range.replaceAll(".*bytes=(\\d+)-.*", "$1"));
            inside |= from % (pkg.length / 3) != 0;
        }
        assertTrue(resumed.toString(), inside);
    }

    @Test
    public void corruptedPackageFailsVerification() throws Exception {
        // Bytes that are no zip: they download whole (their md5 is the one listed) but hold no
        // package metadata.
        byte[] broken = new byte[32 * 1024];
        new Random(7).nextBytes(broken);
        addPackage("dl-broken", broken);
        ctrl.startDownload(1, "manual");
        waitFor(() -> state() == 5);
        // no package metadata (no ota-type) could be read from it
        assertEquals(-34, DefaultPrefStore.getInstance().getIntOrDefault(0, "reason"));
    }

    @Test
    public void cancelDropsTheBytesReached() throws Exception {
        server.setChunkDelayMs(10);
        addPackage("dl-cancel", abPackage(4 << 20));
        ctrl.startDownload(1, "manual");
        waitFor(() -> DbHelper.getInstance().getDownloadedSize() > 0);
        ctrl.cancelDownload();
        // back to "new version found" (1), nothing kept
        waitFor(() -> state() == 1);
        assertEquals(0, DbHelper.getInstance().getDownloadedSize());
        // a new start begins again from byte 0
        int asked = server.getRanges().size();
        server.setChunkDelayMs(0);
        ctrl.startDownload(1, "manual");
        waitFor(() -> state() == 6);
        assertEquals("dl-cancel.zip bytes=0-", server.getRanges().get(asked));
    }

    @Test
    public void tooLittleSpaceStopsBeforeDownloading() throws Exception {
        ShadowStatFs.registerStats(tmp.getRoot(), 4, 4, 4);
        addPackage("dl-space", abPackage(64 * 1024));
        ctrl.startDownload(1, "manual");
        waitFor(() -> state() == 5);
        assertEquals(-3, DefaultPrefStore.getInstance().getIntOrDefault(0, "reason"));
        assertTrue(server.getRanges().isEmpty());
    }

    @Test
    public void hashMismatchFailsTheDownload() throws Exception {
        byte[] pkg = abPackage(16 * 1024);
        byte[] altered = pkg.clone();
        altered[100] ^= 1;
        addPackage("dl-altered", altered, pkg);
        ctrl.startDownload(1, "manual");
        waitFor(() -> state() == 5);
        // md5 mismatch: reason 15, and the file is dropped
        assertEquals(15, DefaultPrefStore.getInstance().getIntOrDefault(0, "reason"));
        assertEquals(0, DbHelper.getInstance().getDownloadedSize());
    }

    @Test
    public void resumeWithoutThePartialFileFails() throws Exception {
        server.setChunkDelayMs(10);
        addPackage("dl-lost", abPackage(4 << 20));
        ctrl.startDownload(1, "manual");
        waitFor(() -> DbHelper.getInstance().getDownloadedSize() > 0);
        ctrl.pauseDownload();
        waitFor(() -> state() == 4);
        File[] parts = new File(tmp.getRoot(), ".otaPackage").listFiles();
        for (File part : parts) {
            assertTrue(part.delete());
        }
        ctrl.startDownload(1, "manual");
        waitFor(() -> state() == 5);
        // the bytes reached are gone: reported as a deleted file (-2)
        assertEquals(-2, DefaultPrefStore.getInstance().getIntOrDefault(0, "reason"));
    }

    private static int state() {
        return DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
    }

    /** The package as the update check stores it (ota.query.QueryOtaUpdateRunnable). */
    private void addPackage(String id, byte[] data) throws Exception {
        addPackage(id, data, data);
    }

    /** Serves data while the package entry lists the md5 of listed. */
    private void addPackage(String id, byte[] data, byte[] listed) throws Exception {
        DbHelper.getInstance().cleanDatabase();
        String url = server.addFile(id + ".zip", data);
        ContentValues values = new ContentValues();
        values.put("package_name", id);
        values.put("version_name", "X_11.A.10");
        values.put("type", 0);
        values.put("size", (long) data.length);
        values.put("md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(listed))));
        values.put("url", url);
        values.put("active_url", url);
        values.put("id", id + System.nanoTime());
        DbHelper.getInstance().insert2(values);
    }

    /** A/B package: payload.bin stored first (its data at offset 30 + name), then its properties. */
    static byte[] abPackage(int payloadSize) throws Exception {
        byte[] payload = new byte[payloadSize];
        new Random(payloadSize).nextBytes(payload);
        byte[] meta = new byte[64];
        int payloadOffset = 30 + "payload.bin".length();
        int metaOffset = payloadOffset + payloadSize + 30 + "payload_metadata.bin".length();
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(payload));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            stored(zip, "payload.bin", payload);
            stored(zip, "payload_metadata.bin", meta);
            stored(zip, "payload_properties.txt", ("FILE_HASH=" + hash + "\nFILE_SIZE=" + payloadSize
                    + "\nMETADATA_SIZE=64\n").getBytes(StandardCharsets.UTF_8));
            stored(zip, "META-INF/com/android/metadata", ("ota-type=AB\nota-property-files=payload.bin:"
                    + payloadOffset + ":" + payloadSize + ",payload_metadata.bin:" + metaOffset + ":64\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void stored(ZipOutputStream zip, String name, byte[] data) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    public static void restoreOtaDir(String path) throws Exception {
        Field dir = FileManager.class.getDeclaredField("OTA_DIR");
        dir.setAccessible(true);
        dir.set(null, path);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; update_state=" + state());
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
