/*
 * Drives the enterprise update flow in Robolectric against a local UpdateServer. setUp points the
 * app's server URL and public key at that server through Settings.Global, fakes a connected Wi-Fi
 * network, and registers the two enterprise services' binders so the activities can bind to them.
 * Each test walks one stretch of the flow: entering an upgrade code, showing the package found,
 * agreeing and opening the policy, then downloading and installing. Results are read back from the
 * server's record of received requests, from EnterpriseDbUtil, and from the intents and dialogs
 * the activities start.
 */
package com.oplus.otaui.enterprise.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.google.gson.JsonObject;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.R;
import com.oplus.ota.StartTest;
import com.oplus.ota.enterprise.EnterpriseOTAService;
import com.oplus.ota.enterprise.download.EnterpriseDownloadService;
import com.oplus.ota.server.UpdateServer;
import com.oplus.otaui.activity.OtaFeatureSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.enterprise.db.EnterpriseDbUtil;
import app.ota.core.ServerConfig;
import app.ota.updateresult.UpdateResultHelperTest;
import ota.enterprise.OtaFileManager;

/**
 * The enterprise code entry, its query to the update server (stand-in) through EnterpriseOTAService,
 * and the package screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseEntryActivityTest {
    /**
     * A new server is started for each test in setUp and stopped in tearDown; the app is
     * configured to call its URL.
     */
    private UpdateServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // the app's start (ServerConfig.init2 and the update result) ends before the test sets its config
        UpdateResultHelperTest.waitForStart();
        app = RuntimeEnvironment.getApplication();
        server = new UpdateServer(0);
        // The server is started before its URL and key are read, and loadServer runs only after
        // both settings are written, so the app picks up this server's values rather than earlier
        // ones.
        server.start();
        Settings.Global.putString(app.getContentResolver(), "com.oplus.ota.server_url", server.getUrl());
        Settings.Global.putString(app.getContentResolver(), "com.oplus.ota.server_pubkey", server.getPublicKey());
        ServerConfig.loadServer(app);
        // The same connected Wi-Fi info fills both the active-network slot and the Wi-Fi slot, so
        // code that asks either way sees the network as up.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        StartTest.startService();
        // As the system does when OTAApplication binds the enterprise service, which binds the
        // download service.
        bind(EnterpriseDownloadService.class, Robolectric.buildService(EnterpriseDownloadService.class).create().get());
        bind(EnterpriseOTAService.class, Robolectric.buildService(EnterpriseOTAService.class).create().get());
    }

    /**
     * Registers the service's own onBind result for an intent naming cls, so a later bindService
     * for that class from the app receives this binder instead of starting a real service.
     */
    private void bind(Class<? extends Service> cls, Service service) {
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                service.onBind(intent));
    }

    @After
    public void tearDown() {
        // Runs after every test even when it fails, so each test's server is shut down.
        server.stop();
    }

    /** Opens the entry as the user does, from the enterprise item of the update settings. */
    private EnterpriseEntryActivity openEntry() {
        // The flag is set before the settings screen is built so that the enterprise item can be
        // offered and clicked.
        ServerConfig.showEnterpriseUpdateEntry = true;
        OtaFeatureSelectActivity settings = Robolectric.buildActivity(OtaFeatureSelectActivity.class).setup().get();
        // Idling the main looper lets the preference fragment attach before it is looked up by id.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_lay);
        fragment.findPreference("enterprise_update_item").performClick();
        // The click only records the start request; the entry activity is then built from that
        // same intent, so it receives exactly what the settings screen sent.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(EnterpriseEntryActivity.class.getName(), intent.getComponent().getClassName());
        EnterpriseEntryActivity entry = Robolectric.buildActivity(EnterpriseEntryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    /**
     * Setting the text fires the field's watchers as typing would, which is how the confirm
     * button's enabled state changes in the tests.
     */
    private static void type(Activity entry, String code) {
        ((EditText) entry.findViewById(R.id.verification_edit_text)).setText(code);
    }

    /** The upgrade codes of the enterprise queries the server received. */
    private List<String> codesAsked() {
        // Keeps only enterprise resource queries, in arrival order, ignoring other requests the
        // app sends; after two tries it reads, for example, [654321, 654322].
        List<String> codes = new ArrayList<>();
        for (UpdateServer.Received received : server.getReceived()) {
            if (received.path.startsWith("/upgrade/getResource")) {
                codes.add(received.params.get("upgradeCode").getAsString());
            }
        }
        return codes;
    }

    /**
     * Polls at most 200 times with 50 ms sleeps, about 10 seconds in all, idling the main looper
     * between checks so results posted from background threads are delivered; returns false if the
     * condition never holds.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checked once before any sleep, so a condition that already holds returns at once.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        return met;
    }

    @Test
    public void shortCodeIsNotSentAndAnUnknownOneShowsTheError() throws Exception {
        EnterpriseEntryActivity entry = openEntry();
        Button confirm = entry.findViewById(R.id.button_confirm);
        // Five characters keep the button disabled and the click sends nothing, so the server's
        // record stays empty.
        type(entry, "12345");
        assertFalse(confirm.isEnabled());
        confirm.performClick();
        assertEquals("[]", codesAsked().toString());

        // Six characters enable the button; 654321 is not registered on the server, so the answer
        // is the error text and no package is stored (size 0).
        type(entry, "654321");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        TextView message = entry.findViewById(R.id.text_message);
        String error = entry.getString(R.string.code_error);
        assertTrue(waitFor(() -> error.contentEquals(message.getText())));
        assertEquals("[654321]", codesAsked().toString());
        assertEquals(0, EnterpriseDbUtil.getPackageSize(app));

        // Another try on the same screen is sent too.
        type(entry, "654322");
        confirm.performClick();
        // Waits on the request count rather than the message, since the error text is already
        // showing from the first try.
        assertTrue(waitFor(() -> codesAsked().size() == 2));
        assertEquals("[654321, 654322]", codesAsked().toString());
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough for all the rows of the package list
    public void knownCodeLeadsToThePackageInfo() throws Exception {
        // The package answer the server returns for code A1B2C3; its URL fields point back at the
        // same server.
        JsonObject data = new JsonObject();
        data.addProperty("orderName", "order-1");
        data.addProperty("version", "ENT_16.0.2");
        data.addProperty("createTime", "1700000000000");
        data.addProperty("packageSize", 3 * 1024 * 1024);
        data.addProperty("rollbackAble", true);
        data.addProperty("packageUrl", server.getUrl() + "/files/ent.zip");
        data.addProperty("packageMd5", "0123456789abcdef0123456789abcdef");
        data.addProperty("privacyPolicy", server.getUrl() + "/policy");
        server.addEnterprisePackage("A1B2C3", data);

        EnterpriseEntryActivity entry = openEntry();
        // Typed in lower case against a code registered in upper case; the lookup still succeeds,
        // so case does not matter between what is typed and what the server holds.
        type(entry, "a1b2c3");
        ((Button) entry.findViewById(R.id.button_confirm)).performClick();
        // A one-slot array lets the lambda store the intent it found while waitFor polls.
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(entry).getNextStartedActivity()) != null));
        assertEquals(PackageInfoActivity.class.getName(), next[0].getComponent().getClassName());

        Activity info = Robolectric.buildActivity(PackageInfoActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The shown text of the info screen must include the version and the rollback text, since
        // rollbackAble was true.
        String screen = StartTest.screen(info);
        assertTrue(screen, screen.contains("ENT_16.0.2"));
        assertTrue(screen, screen.contains(info.getString(R.string.rollback_able_text)));
        // 3 * 1024 * 1024 = 3,145,728 bytes, stored as the server sent it.
        assertEquals(3 * 1024 * 1024, EnterpriseDbUtil.getPackageSize(app));
        assertEquals(server.getUrl() + "/policy", EnterpriseDbUtil.getPrivicyPolicy(app));
    }

    @Test
    public void downloadIsEnabledOnceTheAgreementIsCheckedAndThePolicyIsShown() {
        // No query here: the package answer is written straight to the database as a successful
        // query would leave it.
        ContentValues stored = new ContentValues();
        stored.put("orderName", "order-2");
        stored.put("privicyPolicy", "https://example.invalid/policy");
        stored.put("version", "ENT_16.0.3");
        stored.put("packageSize", 1024L);
        stored.put("otaState", 1);
        EnterpriseDbUtil.saveQueryInfo(app, stored);

        PackageInfoActivity info = Robolectric.buildActivity(PackageInfoActivity.class).setup().get();
        Button download = info.findViewById(R.id.start_download);
        // Download stays disabled until the agreement box is checked.
        assertFalse(download.isEnabled());
        ((CheckBox) info.findViewById(R.id.agree_check_box)).setChecked(true);
        assertTrue(download.isEnabled());
        download.performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EnterpriseDownloadActivity.class.getName(), next.getComponent().getClassName());

        // The legal link opens LegalActivity, whose WebView must load the stored policy URL.
        info.findViewById(R.id.legal).performClick();
        next = shadowOf(info).getNextStartedActivity();
        assertEquals(LegalActivity.class.getName(), next.getComponent().getClassName());
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class, next).setup().get();
        WebView page = legal.findViewById(R.id.legal_detail);
        assertEquals("https://example.invalid/policy", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void downloadCompletesAndHandsOverToInstall() throws Exception {
        // 300 KB filled with a repeating 0 to 255 pattern, so a missing or reordered chunk fails
        // the byte comparison.
        byte[] data = new byte[300 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        ContentValues stored = new ContentValues();
        stored.put("orderName", "order-3");
        stored.put("version", "ENT_16.0.4");
        stored.put("packageUrl", server.addFile("ent.zip", data));
        stored.put("packageSize", (long) data.length);
        stored.put("downloadedSize", 0L);
        stored.put("otaState", 1);
        EnterpriseDbUtil.saveQueryInfo(app, stored);
        // A fresh temporary directory holds the download, so no file left by another run can be
        // resumed.
        OtaFileManager.otaRootDir = Files.createTempDirectory("ent").toString();
        ShadowStatFs.registerStats(OtaFileManager.getDownloadDir(), 1000, 1000, 1000); // 4 MB free

        EnterpriseDownloadActivity download = Robolectric.buildActivity(EnterpriseDownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before the download starts, the status line shows the package size formatted by
        // OtaCommonUtil.
        assertEquals("Size: " + OtaCommonUtil.formatSize(app, data.length),
                ((TextView) download.findViewById(R.id.enterprise_status_text)).getText().toString());
        download.prepareDownload();
        // Downloaded (6): the package waits for the user to install it.
        assertTrue(waitFor(() -> EnterpriseDbUtil.getOtaState(app) == 6));
        File pkg = new File(OtaFileManager.getDownloadDir(), "otapackage.zip");
        assertTrue(Arrays.equals(data, Files.readAllBytes(pkg.toPath())));
        // The server saw a single range request from byte 0 to the end, since downloadedSize was 0
        // and nothing had to be resumed.
        assertEquals("[ent.zip bytes=0-]", server.getRanges().toString());

        // Install: with no certificate archive here the check passes and the package goes to
        // RecoverySystem.installPackage, which fails without a recovery service (code 1012).
        download.checkUpdateStatus();
        String refused = download.getString(R.string.system_update_install_failed);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && refused.contentEquals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText())));
    }
}
