package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.IUpdateEngine;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockscreenCredential;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.oplus.ota.R;
import com.oplus.ota.StartTest;
import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.server.UpdateServer;
import com.oplus.ota.service.IOTAUICtrl;
import com.oplus.ota.service.IStatusObserver;
import com.oplus.ota.service.OTAService;
import com.oplus.otaui.activity.EntryActivity;
import com.oplus.otaui.activity.OtaInstallCheckActivity;
import com.oplus.otaui.activity.fragment.ConfirmPinFragment;
import com.oplus.otaui.activity.fragment.FragmentBusy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ota.core.FileManager;
import app.ota.core.ServerConfig;
import app.ota.updateresult.UpdateResultHelperTest;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import ota.AbUpdateManager;
import locksettings.LockSettingsStandIn;
import ota.query.QueryOtaUpdateRunnableTest;
import updateengine.UpdateEngineStandIn;

/**
 * Download, verify and A/B install of an update package, driven through the service's binder as
 * the main screen drives it; the package is offered and served by the update-server stand-in and
 * found by the app's update check.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadInstallTest {
    /**
     * A new folder for each test, deleted afterwards; it stands in as the OTA tree.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UpdateServer server;
    private IOTAUICtrl ctrl;
    private OTAService service;
    private UpdateEngineStandIn engine;

    private String otaDir;

    @Before
    public void setUp() throws Exception {
        // the app's start (ServerConfig.init2 and the update result) ends before the test sets its config
        UpdateResultHelperTest.waitForStart();
        // The OTA tree lives on the device's /data; here it is a temporary folder with free space.
        Field dir = FileManager.class.getDeclaredField("OTA_DIR");
        // OTA_DIR is a private static. Its value is saved so tearDown can put it back for later
        // tests.
        dir.setAccessible(true);
        otaDir = (String) dir.get(null);
        dir.set(null, tmp.getRoot().getAbsolutePath());
        // 1 << 20 = 1,048,576 blocks total, free and available. At Robolectric's 4096-byte block
        // this is 4 GiB, so no package here runs short.
        ShadowStatFs.registerStats(tmp.getRoot(), 1 << 20, 1 << 20, 1 << 20);
        // A virtual A/B device by default; nonAbDevice turns this off for the block-package tests.
        ShadowSystemProperties.override("ro.virtual_ab.enabled", "true");
        ShadowSystemProperties.override("ro.boot.veritymode", "enforcing");
        engine = bindEngine();

        QueryOtaUpdateRunnableTest.freshDevice();
        server = QueryOtaUpdateRunnableTest.startServer();
        service = StartTest.startService();
        Intent intent = new Intent().setComponent(new ComponentName(service, OTAService.class));
        // onBind returns the service's own stub, so asInterface hands back that local object and
        // the calls run in process.
        ctrl = IOTAUICtrl.Stub.asInterface(service.onBind(intent));
    }

    @After
    public void tearDown() throws Exception {
        // ServerConfig's fields are statics that outlive a test in the same process. They are
        // reset to the values the tests assume at start.
        QueryOtaUpdateRunnableTest.stopServer(server);
        ServerConfig.abStreamingEnabled = false;
        ServerConfig.installCheckSupport = false;
        ServerConfig.allowDownloadUnder2g = true;
        restoreOtaDir(otaDir);
    }

    @Test
    public void downloadReachesFullSizeVerifiesAndInstallsToRebootState() throws Exception {
        byte[] pkg = abPackage(64 * 1024);
        addPackage("dl-good", pkg);
        ctrl.startDownload(1, "manual");
        // 6 is the verified state, one of OtaStates.INSTALL_READY_STATES.
        waitFor(() -> state() == 6);
        PackageListInfo info = DbHelper.getInstance().getUpdatePackageList();
        // The whole package was received: downloaded size equals its length.
        assertEquals(pkg.length, (long) info.downloadedSizes.get(0));
        assertEquals(2, (int) info.downloadStates.get(0));

        // the main screen's install button at state 6 (FragmentBusy's page reports the tap)
        Activity entry = StartTest.start();
        busyPage(entry).onClickButtonFromH5(new JSONObject().put("type", "positiveButton"));
        waitFor(() -> state() == 12);
        // the tap's waiting dialog is gone: the page's restart button can be reached
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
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
        // The pause waits until some bytes are stored, so there is progress to resume from.
        waitFor(() -> DbHelper.getInstance().getDownloadedSize() > 0);
        ctrl.pauseDownload();
        // a manual pause: reason -5, state 4
        waitFor(() -> state() == 4);
        assertEquals(-5, DefaultPrefStore.getInstance().getIntOrDefault(0, "reason"));
        // Requests made before the resume; only those after this index count as resumed.
        int asked = server.getRanges().size();

        // No delay on the resume, so it finishes within waitFor's 30 s.
        server.setChunkDelayMs(0);
        ctrl.startDownload(1, "manual");
        waitFor(() -> state() == 6);
        List<String> resumed = server.getRanges().subList(asked, server.getRanges().size());
        // no new start from byte 0: the pieces continue, at least one from inside its range
        assertTrue(resumed.toString(), !resumed.contains("dl-pause.zip bytes=0-"));
        boolean inside = false;
        for (String range : resumed) {
            // Takes the number after "bytes=", e.g. "dl-pause.zip bytes=1398101-" gives 1398101.
            // Every recorded range here has that form.
            long from = Long.parseLong(range.replaceAll(".*bytes=(\\d+)-.*", "$1"));
            // 4194304 / 3 = 1398101, so pieces start at 0, 1398101 and 2796202. A start off those
            // multiples lies inside a piece.
            inside |= from % (pkg.length / 3) != 0;
        }
        assertTrue(resumed.toString(), inside);
    }

    @Test
    public void corruptedPackageFailsVerification() throws Exception {
        // Bytes that are no zip: they download whole (their md5 is the one listed) but hold no
        // package metadata.
        byte[] broken = new byte[32 * 1024];
        // Seed 7 gives the same bytes on every run.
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
        // Cancelling drops the stored progress, not only the state.
        assertEquals(0, DbHelper.getInstance().getDownloadedSize());
        // a new start begins again from byte 0
        int asked = server.getRanges().size();
        server.setChunkDelayMs(0);
        ctrl.startDownload(1, "manual");
        waitFor(() -> state() == 6);
        // The first request after the cancel starts again from byte 0.
        assertEquals("dl-cancel.zip bytes=0-", server.getRanges().get(asked));
    }

    @Test
    public void tooLittleSpaceStopsBeforeDownloading() throws Exception {
        // 4 blocks, i.e. 16 KiB at 4096 bytes a block, against a 64 KiB package.
        ShadowStatFs.registerStats(tmp.getRoot(), 4, 4, 4);
        addPackage("dl-space", abPackage(64 * 1024));
        ctrl.startDownload(1, "manual");
        waitFor(() -> state() == 5);
        assertEquals(-3, DefaultPrefStore.getInstance().getIntOrDefault(0, "reason"));
        // The space check comes before any request reaches the server.
        assertTrue(server.getRanges().isEmpty());
    }

    @Test
    public void hashMismatchFailsTheDownload() throws Exception {
        byte[] pkg = abPackage(16 * 1024);
        byte[] altered = pkg.clone();
        // One bit flipped in byte 100, inside payload.bin's data, which starts at offset 41.
        altered[100] ^= 1;
        // The server serves the altered bytes while the offer lists the md5 of the original.
        addPackage("dl-altered", altered, pkg, null);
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
        // The partial download lives under .otaPackage in the OTA dir. All of it is removed while
        // the stored progress stays.
        File[] parts = new File(tmp.getRoot(), ".otaPackage").listFiles();
        for (File part : parts) {
            assertTrue(part.delete());
        }
        ctrl.startDownload(1, "manual");
        waitFor(() -> state() == 5);
        // the bytes reached are gone: reported as a deleted file (-2)
        assertEquals(-2, DefaultPrefStore.getInstance().getIntOrDefault(0, "reason"));
    }

    @Test
    public void streamingDownloadHandsThePayloadUrlToTheEngine() throws Exception {
        byte[] pkg = abPackage(64 * 1024);
        int[] meta = startStreaming("dl-stream", pkg, false);
        waitFor(() -> engine.getStatus() == UpdateEngineStandIn.UPDATED_NEED_REBOOT && state() == 6);
        // the app fetched only the metadata range; the engine read the payload from the URL itself
        assertEquals("[dl-stream.zip bytes=" + meta[0] + "-" + (meta[1] - 1) + ", dl-stream.zip all]",
                server.getRanges().toString());
        assertEquals(pkg.length, (long) DbHelper.getInstance().getUpdatePackageList().downloadedSizes.get(0));
    }

    @Test
    public void streamedPayloadWithAnotherHashFailsTheDownload() throws Exception {
        startStreaming("dl-stream-bad", abPackage(16 * 1024), true);
        // the engine's PAYLOAD_HASH_MISMATCH_ERROR: a failed download (5) with reason -10
        waitFor(() -> state() == 5);
        assertEquals(-10, DefaultPrefStore.getInstance().getIntOrDefault(0, "reason"));
        // After the failure the engine is back to IDLE, not left mid-update.
        assertEquals(UpdateEngineStandIn.IDLE, engine.getStatus());
        // the engine's log is marked for upload (SystemCleanupTask, which finds no vab_log on a host)
        waitFor(() -> app.prefs.PersistentPrefStore.getInstance().getBoolean("report_log_to_eap", false));
    }

    /**
     * Streams pkg over Wi-Fi with ab_streaming_enabled set (read by ServerConfig at start), the
     * server offering it with its vabInfo; returns where the metadata entry's bytes stand in pkg.
     */
    private int[] startStreaming(String id, byte[] pkg, boolean wrongHash) throws Exception {
        // ServerConfig reads this setting in init2, so init2 is run again after it is set.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "com.oplus.ota.ab_streaming_enabled", "true");
        ServerConfig.init2((com.oplus.ota.OTAApplication) RuntimeEnvironment.getApplication());
        // Streaming is offered on Wi-Fi here.
        onWifi();
        byte[] name = "META-INF/com/android/metadata".getBytes(StandardCharsets.UTF_8);
        // STORED entries written by ZipOutputStream carry no extra field, so the metadata's data
        // starts right after its name. The first match is the local header, which comes before the
        // central directory.
        int metaFrom = indexOf(pkg, name, 0) + name.length;
        // Metadata is the last entry and STORED entries have no data descriptor, so its data ends
        // where the first central-directory header ("PK" 1 2) begins.
        int metaTo = indexOf(pkg, new byte[] {'P', 'K', 1, 2}, metaFrom);
        byte[] meta = Arrays.copyOfRange(pkg, metaFrom, metaTo);
        // payload_properties.txt's FILE_HASH and FILE_SIZE lines; the METADATA_SIZE line is left
        // out.
        String props = new String(Arrays.copyOfRange(pkg, indexOf(pkg, "FILE_HASH=".getBytes(StandardCharsets.UTF_8), 0),
                indexOf(pkg, "\nMETADATA_SIZE".getBytes(StandardCharsets.UTF_8), 0)), StandardCharsets.UTF_8);
        if (wrongHash) {
            // FILE_HASH becomes the SHA-256 of the metadata, which differs from the payload's, so
            // the engine finds a payload hash mismatch.
            props = props.replaceAll("FILE_HASH=\\S+", "FILE_HASH=" + Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(meta)));
        }
        JsonObject vab = new JsonObject();
        // payload.bin's data starts at 30 + 11 = 41. Its length is FILE_SIZE, e.g. 65536 for a 64
        // KiB payload.
        vab.addProperty("otaStreamingProperty", "payload.bin:41:" + props.replaceAll("(?s).*FILE_SIZE=(\\d+).*", "$1")
                + ",metadata:" + metaFrom + ":" + meta.length);
        // Lower-case hex of the metadata's SHA-256, zero-padded to 64 digits.
        vab.addProperty("extra_params", "metadata_hash:" + String.format("%064x",
                new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(meta))));
        // The property lines as a JSON array, e.g. ["FILE_HASH=...", "FILE_SIZE=65536"].
        vab.add("header", new Gson().toJsonTree(props.split("\n")));
        addPackage(id, pkg, pkg, vab);
        ctrl.startDownload(1, "manual");
        // Start and exclusive end of the metadata bytes in pkg.
        return new int[] {metaFrom, metaTo};
    }

    @Test
    public void downloadOfANewAndroidVersionOnASecureLockScreenGoesOnOnceThePinIsConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        onWifi();
        byte[] pkg = abPackage(64 * 1024);
        addPackage("dl-check", pkg);
        // the package brings Android 16 to this Android 15 device, whose lock screen has a PIN
        DefaultPrefStore.getInstance().putString2("realAndroidVersion", "Android 16");
        ServerConfig.installCheckSupport = true;
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        LockSettingsStandIn lockSettings = new LockSettingsStandIn();
        lockSettings.setCredential(LockscreenCredential.createPin("1234"));
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class, lockSettings.asInterface());

        // "Download now" on the main screen opens the check page, and nothing downloads yet
        ActivityController<EntryActivity> main = Robolectric.buildActivity(EntryActivity.class,
                new Intent(app, EntryActivity.class)).setup();
        FragmentBusy busy = busyPage(main.get());
        // Earlier starts are cleared, so the next started activity is the one the tap opens.
        shadowOf(app).clearNextStartedActivities();
        busy.onClickButtonFromH5(new JSONObject().put("type", "positiveButton"));
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(OtaInstallCheckActivity.class.getName(), check.getComponent().getClassName());
        // Still state 1: the tap only opened the check page.
        assertEquals(1, state());
        main.pause();
        OtaInstallCheckActivity page = Robolectric.buildActivity(OtaInstallCheckActivity.class, check).setup().get();
        ConfirmPinFragment pin = (ConfirmPinFragment) page.getSupportFragmentManager().findFragmentById(R.id.settings_lay);
        assertTrue(StartTest.screen(page).contains(page.getString(R.string.tips_title)));
        // 4321 is not the stored PIN 1234.
        for (int d : new int[] {4, 3, 2, 1}) {
            pin.onDigitInput(d);
        }
        waitFor(() -> pin.mStage == ConfirmPinFragment.Stage.InputPasswordWrong);
        assertFalse(page.isFinishing());

        // the right PIN closes the page and the main screen downloads, without the check again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int d : new int[] {1, 2, 3, 4}) {
            pin.onDigitInput(d);
        }
        waitFor(page::isFinishing);
        // The main screen gets the intent started when the page closes, as a running activity
        // would.
        main.newIntent(shadowOf(app).getNextStartedActivity()).resume();
        waitFor(() -> state() == 6);
        assertEquals(pkg.length, (long) DbHelper.getInstance().getUpdatePackageList().downloadedSizes.get(0));
        // Drains every start left; none of them may open the check page a second time.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(next.getComponent()).contains(OtaInstallCheckActivity.class.getName()));
        }
    }

    @Test
    public void downloadOnMobileDataWith2gRefusedAsksOnLteAndRefusesOnGprs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        addPackage("dl-mobile", abPackage(1024));
        // With 2G downloads refused, LTE still asks first while GPRS is refused outright.
        ServerConfig.allowDownloadUnder2g = false;
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        Activity entry = StartTest.start();
        FragmentBusy busy = busyPage(entry);
        busy.onClickButtonFromH5(new JSONObject().put("type", "positiveButton"));
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.button_start_download), asked.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_GPRS);
        busy.onClickButtonFromH5(new JSONObject().put("type", "positiveButton"));
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.network_2g_message),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // Neither tap started a download.
        assertEquals(1, state());
    }

    @Test
    public void installOnANonAbDeviceRebootsToRecoveryWithThePackage() throws Exception {
        StringBuilder bcb = new StringBuilder();
        String path = downloadBlockPackage(bcb);

        // the main screen's install: the package is named to recovery, then the device reboots into it
        ctrl.startInstall(true);
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        waitFor(() -> shadowOf(power).getTimesRebooted() > 0);
        // The reboot reason is also the second line of the recovery command.
        assertEquals("novib", shadowOf(power).getRebootReasons().get(0));
        assertTrue(bcb.toString(), bcb.toString().startsWith("--special_update_package=" + path + "\nnovib\n"));
    }

    /**
     * The auto-install alarm (OtaStrategy's OTA_DELAY_AUTO_INSTALL, started at the service): while
     * the phone is in use it is set again; once the phone is idle (screen off 10 min, no call, no
     * sound for 3 x 5 s) the package is installed as from the main screen.
     */
    @Test
    public void autoInstallAlarmWaitsWhileThePhoneIsInUseThenInstalls() throws Exception {
        StringBuilder bcb = new StringBuilder();
        String path = downloadBlockPackage(bcb);
        Context app = RuntimeEnvironment.getApplication();
        // The battery is set at 80 %.
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // a manual download allows the night install, so the alarm is set again at any hour
        DefaultPrefStore.getInstance().putBoolean("isManualDownload", true);
        AlarmManager am = app.getSystemService(AlarmManager.class);
        PowerManager power = app.getSystemService(PowerManager.class);
        // Screen on: the phone counts as in use, so the alarm is set again instead of installing.
        shadowOf(power).setIsScreenOn(true);
        // No alarm exists before the first delivery, so any alarm found afterwards was set by it.
        assertNull(shadowOf(am).peekNextScheduledAlarm());
        service.onStartCommand(new Intent("oplus.intent.action.OTA_DELAY_AUTO_INSTALL").setPackage("com.oplus.ota"), 0, 1);
        waitFor(() -> shadowOf(am).peekNextScheduledAlarm() != null);
        // The intent inside the alarm's PendingIntent, delivered below as the alarm would.
        Intent alarm = shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("oplus.intent.action.OTA_DELAY_AUTO_INSTALL", alarm.getAction());
        assertEquals(0, shadowOf(power).getTimesRebooted());

        shadowOf(power).setIsScreenOn(false);
        // Screen off 600000 ms, which is 10 minutes, ago.
        Settings.System.putString(app.getContentResolver(), "com.oplus.appmanager.last_screenoff",
                String.valueOf(System.currentTimeMillis() - 600000));
        service.onStartCommand(alarm, 0, 2);
        waitFor(() -> shadowOf(power).getTimesRebooted() > 0);
        assertTrue(bcb.toString(), bcb.toString().startsWith("--special_update_package=" + path + "\nnovib\n"));
    }

    /** A non-A/B (block) package downloaded and verified; recovery's commands go to bcb. */
    private String downloadBlockPackage(StringBuilder bcb) throws Exception {
        nonAbDevice(bcb);
        addPackage("dl-block", blockPackage());
        ctrl.startDownload(1, "manual");
        waitFor(() -> state() == 6);
        // The stored path of the downloaded package, which recovery is given.
        return DbHelper.getInstance().getUpdatePackageList().paths.get(0);
    }

    /** A device without virtual A/B, whose recovery service keeps the commands written in bcb. */
    public static void nonAbDevice(StringBuilder bcb) {
        // Overrides the A/B property set in setUp.
        ShadowSystemProperties.override("ro.virtual_ab.enabled", "false");
        ShadowServiceManager.addBinderService(Context.RECOVERY_SERVICE, android.os.IRecoverySystem.class,
                new android.os.IRecoverySystem.Default() {
                    @Override
                    public boolean setupBcb(String command) {
                        bcb.append(command);
                        return true;
                    }
                });
        // Writing the recovery command needs the RECOVERY permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECOVERY");
    }

    /** A full non-A/B (block) package. */
    public static byte[] blockPackage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Only a metadata entry: its ota-type is all the block install path reads here.
            stored(zip, "META-INF/com/android/metadata", "ota-type=BLOCK\n".getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        // A part longer than data gives -1; an empty part matches at from.
        for (int i = from; i <= data.length - part.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }

    /** The main screen's busy page (download and install button), once it is shown. */
    private static FragmentBusy busyPage(Activity entry) throws InterruptedException {
        // The busy page is only shown once the main screen has finished its start.
        waitFor(() -> entry.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentBusy);
        return (FragmentBusy) entry.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void onWifi() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    private static int state() {
        // -1 when no state is stored yet.
        return DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
    }

    /** The package offered by the update server, found by the update check as the main screen runs it. */
    private void addPackage(String id, byte[] data) throws Exception {
        addPackage(id, data, data, null);
    }

    /** Serves data while the offer lists the md5 of listed (and the streaming data vab, if any). */
    private void addPackage(String id, byte[] data, byte[] listed, JsonObject vab) throws Exception {
        JsonObject offer = QueryOtaUpdateRunnableTest.pkg(QueryOtaUpdateRunnableTest.NEW_VERSION, "11.A.12");
        JsonObject component = offer.getAsJsonArray("components").get(0).getAsJsonObject();
        // the download id: a new one per test, as the downloader keeps its tasks per process
        component.addProperty("componentId", id + System.nanoTime());
        JsonObject packets = component.getAsJsonObject("componentPackets");
        String url = server.addFile(id + ".zip", data);
        packets.addProperty("url", url);
        packets.addProperty("manualUrl", url);
        packets.addProperty("size", data.length);
        // Lower-case md5 hex of listed, zero-padded to 32 digits. listed may differ from the bytes
        // served.
        packets.addProperty("md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(listed))));
        if (vab != null) {
            JsonObject info = new JsonObject();
            info.add("data", vab);
            packets.add("vabInfo", info);
        }
        server.addPackage(offer);
        // An array, because the lambda may capture only effectively final locals.
        int[] found = {0};
        ctrl.registerUpdateObserver(1, (IStatusObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IStatusObserver.class}, (observer, method, args) -> {
                    // Only hasUpdate changes the value; other callbacks keep it.
                    found[0] = method.getName().equals("hasUpdate") ? (int) args[0] : found[0];
                    return null;
                }));
        ctrl.startQueryUpdate();
        // Waits until the check reports an update (1).
        waitFor(() -> found[0] == 1);
        // Observer id 1 is freed for the next addPackage.
        ctrl.unRegisterUpdateObserver(1);
    }

    /** The update-engine stand-in, registered as the device's engine and bound by the A/B manager. */
    public static UpdateEngineStandIn bindEngine() throws Exception {
        UpdateEngineStandIn engine = new UpdateEngineStandIn();
        // Registered before the manager is rebuilt, so its binding finds this engine.
        ShadowServiceManager.addBinderService(UpdateEngineStandIn.SERVICE_NAME, IUpdateEngine.class, engine);
        // The A/B manager is made once per process; it is made again so it binds this engine.
        Field instance = AbUpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AbUpdateManager.getInstance().setContext((com.oplus.ota.OTAApplication) RuntimeEnvironment.getApplication());
        AbUpdateManager.getInstance().bindEngineAsync();
        return engine;
    }

    static byte[] abPackage(int payloadSize) throws Exception {
        return abPackage(payloadSize, "");
    }

    /**
     * A/B package: payload.bin stored first (its data at offset 30 + name), then its properties;
     * metadata holds more lines of its metadata entry.
     */
    public static byte[] abPackage(int payloadSize, String metadata) throws Exception {
        byte[] payload = new byte[payloadSize];
        // Seeded by size, so the same size always gives the same payload and hash.
        new Random(payloadSize).nextBytes(payload);
        byte[] meta = new byte[64];
        // 30-byte local header plus the 11-byte name: 41.
        int payloadOffset = 30 + "payload.bin".length();
        // Next header plus the 20-byte name "payload_metadata.bin": payloadSize + 91, e.g. 65627
        // for 64 KiB.
        int metaOffset = payloadOffset + payloadSize + 30 + "payload_metadata.bin".length();
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(payload));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The offsets above hold only while payload.bin comes first and payload_metadata.bin
        // second.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            stored(zip, "payload.bin", payload);
            stored(zip, "payload_metadata.bin", meta);
            stored(zip, "payload_properties.txt", ("FILE_HASH=" + hash + "\nFILE_SIZE=" + payloadSize
                    + "\nMETADATA_SIZE=64\n").getBytes(StandardCharsets.UTF_8));
            stored(zip, "META-INF/com/android/metadata", ("ota-type=AB\nota-property-files=payload.bin:"
                    + payloadOffset + ":" + payloadSize + ",payload_metadata.bin:" + metaOffset + ":64\n" + metadata)
                    .getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void stored(ZipOutputStream zip, String name, byte[] data) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        // STORED keeps the bytes as they are, which the offsets in abPackage depend on.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        // ZipOutputStream needs size and CRC set before putNextEntry for a STORED entry, or it
        // throws ZipException.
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
        // Waits at most 30 s. The error then names the current update_state.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; update_state=" + state());
            }
            // Runs posted main-thread work each round, since this thread is the main looper's; the
            // sleep lets background threads go on.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
