/*
 * Robolectric tests that open each secondary screen from its intent and check its views and the
 * result of its main action: the agreement page, the recruit and upgrade-invite web pages, the
 * update settings, the PIN install check, the install tap on the busy page, feedback consent and
 * the release-notes page. Each test starts from the same setup: the app's start has ended, the
 * service is running and a connected Wi-Fi network is active. The preference store is cleared
 * after each test. Web pages are driven by sending commands through the web view's JS prompt
 * bridge, and background results are waited for by pumping the main looper.
 */
package com.oplus.otaui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockscreenCredential;
import com.garberex.appcompat.preference.COUIMenuPreference;
import com.oplus.ota.R;
import com.oplus.ota.StartTest;
import com.oplus.ota.server.FeedbackServer;
import com.oplus.otaui.activity.fragment.ConfirmPinFragment;
import com.oplus.otaui.activity.fragment.FragmentBusy;
import com.oplus.otaui.activity.fragment.FragmentNoWifi;
import com.oplus.otaui.web.WebViewWrapper;

import app.feedback.urls.FeedbackUrls;
import app.ota.core.ServerConfig;
import app.ota.select.OtaFeatureSelectFragment;
import app.ota.updateresult.UpdateResultHelperTest;
import app.prefs.DefaultPrefStore;
import locksettings.LockSettingsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;

/** The other screens: each opens from its intent, shows its views, and its main action gives its result. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Set in setUp on each test; the intents, settings and shadows below all go through this
     * application.
     */
    private Application app;

    /**
     * The order matters: the wait comes first, so the app's own start cannot overwrite the config
     * or preferences that a test sets afterwards.
     */
    @Before
    public void setUp() throws Exception {
        // the app's start (ServerConfig.init2 and the update result) ends before the test sets its config
        UpdateResultHelperTest.waitForStart();
        app = RuntimeEnvironment.getApplication();
        StartTest.startService();
        // Gives any code that asks ConnectivityManager an active, connected Wi-Fi network.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Clears values such as update_state and new_description, so one test's stored state does
        // not reach the next test.
        DefaultPrefStore.getInstance().clearAll();
    }

    /** Runs posted work until the condition holds (background tasks post their results). */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 passes of idle plus a 20 ms sleep, about 4 s, and returns quietly if
        // the condition never holds; the caller's own assert then fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs anything the last pass posted, so results that arrive just as the condition turns
        // true are also applied.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a page command through the web view's JS prompt bridge, as the page does. */
    private static void pageCommand(WebView webView, String method, String json) {
        // Builds the URL form the bridge reads: the method name after "JSCommandMethod:1/" and the
        // JSON, URI-encoded, as the query; for example {"page":"invite"} travels as
        // %7B%22page%22%3A%22invite%22%7D.
        String message = "rainbow://JSCommandMethod:1/" + method + "?" + android.net.Uri.encode(json);
        // Calls the chrome client that the screen registered on its web view; the prompt result's
        // handler does nothing, because only the command's effects are checked.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", message, "", new JsPromptResult(r -> { }));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With an agreementUrl extra the page loads that URL behind a visible loading view; without
     * one it shows the error view and hides the web view.
     */
    @Test
    public void agreementLoadsItsPageOrShowsTheErrorWithoutOne() throws Exception {
        String url = "https://agreement.test/privacy.html";
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class,
                new Intent(app, AgreementActivity.class).putExtra("agreementUrl", url)).setup().get();
        // The load can be posted rather than done during setup, so the test waits for it before
        // asserting.
        await(() -> url.equals(shadowOf(page.webView).getLastLoadedUrl()));
        assertEquals("User agreement", page.toolbar.getTitle().toString());
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.loadingView.getVisibility());

        AgreementActivity none = Robolectric.buildActivity(AgreementActivity.class,
                new Intent(app, AgreementActivity.class)).setup().get();
        assertEquals(View.VISIBLE, none.errorView.getVisibility());
        assertEquals(View.GONE, none.webView.getVisibility());
    }

    @Test
    public void appointmentPageStoresTheRecruitStateItReports() {
        // Set before the activity is built; the loaded URL must start with it and carry a uLang
        // query.
        ServerConfig.newAppointmentUrl = "https://recruit.test/appoint";
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class,
                new Intent("oplus.intent.action.ota_appointment").setPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = AppointmentActivity.getWebView(activity).getWebView();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://recruit.test/appoint?uLang="));

        // Each named object inside recruitObject is stored under a Settings.Secure key of the same
        // name, as its JSON text.
        pageCommand(webView, "notifyOTARecruitState",
                "{\"recruitObject\":{\"closedBeta\":{\"id\":7},\"publicBeta\":{\"id\":9}}}");
        assertEquals("{\"id\":7}", Settings.Secure.getString(app.getContentResolver(), "closedBeta"));
        assertEquals("{\"id\":9}", Settings.Secure.getString(app.getContentResolver(), "publicBeta"));
    }

    @Test
    public void upgradeInviteLoadsTheInviteAndItsCommandAndReceiverOpenTheDownload() {
        DefaultPrefStore.getInstance().putString("upgrade_invite_h5_url", "https://invite.test/page");
        UpgradeInviteActivity activity = Robolectric.buildActivity(UpgradeInviteActivity.class,
                new Intent("oplus.intent.action.ota_upgradeinvite")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.rl_web)).getChildAt(0);
        assertEquals("https://invite.test/page", shadowOf(webView).getLastLoadedUrl());

        // The command opens the entry screen with downloadType upgradeInviteManualDownloadInstall
        // and finishes the invite page.
        pageCommand(webView, "downloadOrInstall", "{\"page\":\"invite\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("upgradeInviteManualDownloadInstall", started.getStringExtra("downloadType"));
        assertTrue(activity.isFinishing());

        // The invite accepted elsewhere: its receiver opens the entry screen.
        app.sendBroadcast(new Intent("oplus.intent.action.UPGRADE_INVITE_START_UPDATE").setPackage(app.getPackageName()));
        // Delivers the broadcast; the receiver starts the entry screen from the application
        // context, so the application's shadow records that start, not the activity's.
        shadowOf(Looper.getMainLooper()).idle();
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("GOOGLE_UPGRADE_INVITE_ENTRY", entry.getStringExtra("button_click"));
    }

    @Test
    public void featureSelectStoresTheDownloadTypeAndNightInstallSetsItsAlarm() {
        // Set before the settings screen is built, which must then offer data_jump_item.
        ServerConfig.cellularDownloadChoiceType = 1;
        OtaFeatureSelectActivity activity = Robolectric.buildActivity(OtaFeatureSelectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        OtaFeatureSelectFragment fragment = (OtaFeatureSelectFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings_lay);
        COUIMenuPreference item = fragment.findPreference("data_jump_item");
        assertNotNull(item);
        // callChangeListener runs the listener as if the user had picked the first entry: it must
        // accept, and auto_download_network_type becomes 0.
        assertTrue(item.callChangeListener(item.getEntryValues()[0]));
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "auto_download_network_type", -1));

        // Night install, with a package downloaded (6): the setting is stored and the install alarm set.
        DefaultPrefStore.getInstance().putInt2(6, "update_state");
        // Turning night install on stores can_update_at_night as 1, and with state 6 it also
        // schedules an alarm.
        assertTrue(fragment.findPreference("night_install_item").callChangeListener(true));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "can_update_at_night", 0));
        android.app.AlarmManager am = app.getSystemService(android.app.AlarmManager.class);
        // The next scheduled alarm's PendingIntent must carry the delayed auto-install action.
        assertEquals("oplus.intent.action.OTA_DELAY_AUTO_INSTALL",
                shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
    }

    @Test
    public void installCheckAcceptsTheRightPinAndRefusesAWrongOne() throws Exception {
        LockSettingsStandIn lockSettings = new LockSettingsStandIn();
        lockSettings.setCredential(LockscreenCredential.createPin("1234"));
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class, lockSettings.asInterface());
        OtaInstallCheckActivity activity = Robolectric.buildActivity(OtaInstallCheckActivity.class,
                new Intent(app, OtaInstallCheckActivity.class).putExtra("install_from_type", "setting_install"))
                .setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.settings_lay);
        ConfirmPinFragment pin = (ConfirmPinFragment) shown;
        // The PIN length comes from the stored credential: 4 digits for "1234".
        assertEquals(4, pin.mPinLength);

        // 4321 is a full-length wrong entry, so the check runs once the fourth digit arrives.
        for (int d : new int[]{4, 3, 2, 1}) {
            pin.onDigitInput(d);
        }
        // The check's result is posted back, so the test waits for the wrong stage, which shows
        // the error and leaves the activity open.
        await(() -> pin.mStage == ConfirmPinFragment.Stage.InputPasswordWrong);
        assertEquals(ConfirmPinFragment.Stage.InputPasswordWrong, pin.mStage);
        assertEquals(activity.getString(R.string.number_lock_error_please_input_pin), pin.mErrorView.getText().toString());
        assertFalse(activity.isFinishing());

        // Clearing the wrong entry is delayed; 300 ms of looper time is enough for it to bring
        // mInputCount back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals("the wrong entry is cleared", 0, pin.mInputCount);
        for (int d : new int[]{1, 2, 3, 4}) {
            pin.onDigitInput(d);
        }
        // The right PIN finishes the activity and stores its install_from_type value as
        // password_confirm_state.
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("setting_install", DefaultPrefStore.getInstance().getString("password_confirm_state"));
    }

    @Test
    public void installTapOfANewAndroidVersionOnASecureLockScreenGoesThroughTheInstallCheck() throws Exception {
        // 6: downloaded; the package brings another Android version, and the lock screen is secure
        DefaultPrefStore.getInstance().putInt2(6, "update_state");
        // A downloaded package (6) with a different Android version, install-check support and a
        // secure keyguard together send the install tap through the check screen.
        DefaultPrefStore.getInstance().putString2("realAndroidVersion", "Android 99");
        DefaultPrefStore.getInstance().putString2("new_description", "http://notes.test/v?id=3");
        ServerConfig.installCheckSupport = true;
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, new Intent(app, EntryActivity.class)).setup().get();
        await(() -> page(entry) instanceof FragmentBusy);
        // Drops starts from the entry screen's launch, so the next started activity is the one
        // from the tap.
        shadowOf(app).clearNextStartedActivities();
        pageCommand(((FragmentBusy) page(entry)).getWebView(), "onClickButtonFromH5", "{\"type\":\"positiveButton\"}");
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(OtaInstallCheckActivity.class.getName(), check.getComponent().getClassName());
        // The tap from the page marks its origin as ui_install, unlike setting_install in the
        // previous test.
        assertEquals("ui_install", check.getStringExtra("install_from_type"));
    }

    @Test
    public void feedbackAsksConsentStoresItAndChecksTheServer() throws Exception {
        // Port 0 lets the server take any free port; the feedback URLs are then pointed at it.
        FeedbackServer server = new FeedbackServer(0);
        server.start();
        FeedbackUrls.INSTANCE.setFeedbackServerUrl(server.getUrl());
        OtaFeedbackActivity activity = Robolectric.buildActivity(OtaFeedbackActivity.class).setup().get();
        assertNotNull(activity.findViewById(com.customer.feedback.sdk.R.id.btn_feedback));
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        // Accepting consent must store key_privacy_behavior_agree in feedback_sp.
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSharedPreferences("feedback_sp", 0).getBoolean("key_privacy_behavior_agree", false));
        // The feedback server's stand-in holds no FAQ for the device's language yet: false.
        await(() -> activity.feedbackResult != null);
        assertEquals(Boolean.FALSE, activity.feedbackResult);

        // Now it holds them: the page's button checks again and gets true.
        server.addFaqLanguage(java.util.Locale.getDefault().toLanguageTag());
        // Reset to null so that the wait below sees the new check's result, not the old one.
        activity.feedbackResult = null;
        activity.findViewById(com.customer.feedback.sdk.R.id.btn_feedback).performClick();
        await(() -> activity.feedbackResult != null);
        assertEquals(Boolean.TRUE, activity.feedbackResult);
        server.stop();
    }

    @Test
    public void descriptionLinkOpensTheBusyPageWhoseClientKeepsThePageOrFallsBackOnError() throws Exception {
        // State 4 with a stored http notes URL, opened with jumpToDescriptionActivity, shows the
        // busy page.
        DefaultPrefStore.getInstance().putInt2(4, "update_state");
        DefaultPrefStore.getInstance().putString2("new_description", "http://notes.test/v?id=3");
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, new Intent(app, EntryActivity.class)
                .putExtra("jumpToDescriptionActivity", "yes")).setup().get();
        await(() -> page(entry) instanceof FragmentBusy);
        WebView web = ((FragmentBusy) page(entry)).getWebView();
        // The stored http URL is loaded as https.
        assertEquals("https://notes.test/v?id=3", shadowOf(web).getLastLoadedUrl());

        // A redirect carrying the page's query stays in place; another link goes to a viewer.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL on another host that carries the same id query is kept in the web view (false); a
        // URL without it is handed to an ACTION_VIEW viewer (true).
        assertFalse(client.shouldOverrideUrlLoading(web, "https://cdn.test/notes?id=3"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.test/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(entry).getNextStartedActivity().getAction());

        // Finished in time: the 15 s timeout is cancelled. A load error: the no-wifi page.
        client.onPageStarted(web, "https://notes.test/v?id=3", null);
        // The page finishes before its 15 s timeout; the 16 s idle then proves that the timeout
        // was cancelled, because the busy page stays.
        client.onPageFinished(web, "https://notes.test/v?id=3");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        assertTrue(page(entry) instanceof FragmentBusy);
        // The error code -2 is WebViewClient's host-lookup error; it switches to the no-wifi page
        // and hides the web view.
        client.onReceivedError(web, -2, "host lookup", "https://notes.test/v?id=3");
        await(() -> page(entry) instanceof FragmentNoWifi);
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(page(entry) instanceof FragmentNoWifi);
    }

    /**
     * EntryActivity uses the platform fragment manager, so this returns android.app.Fragment and
     * not the androidx type used by the install check.
     */
    private static android.app.Fragment page(EntryActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
