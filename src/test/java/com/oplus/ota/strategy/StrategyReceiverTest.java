/*
 * Sends strategy broadcasts to the app's own package and checks their effects through Robolectric
 * shadows: scheduled alarms, posted or cancelled notifications, started services and activities,
 * and stored prefs. send asserts that a receiver exists for the intent, broadcasts it and idles
 * the main looper, so the effects are in place when it returns. resetSingletons is public and
 * static because other test classes call it to start from empty stores, a new notification helper
 * and a newly initialised database helper.
 */
package com.oplus.ota.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import app.ota.core.NotificationHelper;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import app.prefs.RecruitPrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The strategy broadcasts as the system or an alarm sends them to the manifest-declared
 * StrategyReceiver, grouped by what they give: an alarm, a notification, a started service.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyReceiverTest {

    private Application app;

    /** The app's stores and notification helper are process singletons: start each test clean. */
    public static void resetSingletons(Context context) {
        DefaultPrefStore.getInstance().clearAll();
        PersistentPrefStore.getInstance().clearAll();
        RecruitPrefStore.getInstance().clearAll();
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
        DbHelper.init(context);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resetSingletons(app);
    }

    private void send(Intent intent) {
        // Setting the package sends the broadcast only to this app's receivers.
        intent.setPackage(app.getPackageName());
        // Either a dynamically registered or a manifest-declared receiver passes. A misspelt
        // action fails here, with the action in the message, instead of doing nothing unnoticed.
        assertTrue("declared: " + intent.getAction(), !shadowOf(app).getReceiversForIntent(intent).isEmpty()
                || !app.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty());
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so idling it delivers the broadcast before the
        // assertions read its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void questionnaireLaterAndBootSetAlarms() {
        long before = System.currentTimeMillis();
        send(new Intent("oplus.intent.action.NEW_USER_QUESTIONNAIRE_LATER"));
        ShadowAlarmManager.ScheduledAlarm later = alarms().peekNextScheduledAlarm();
        assertNotNull(later);
        // The alarm must lie at least 7,200,000 ms, two hours, after the broadcast was sent.
        assertTrue(later.getTriggerAtMs() >= before + 7200000L);
        Intent fired = shadowOf(later.operation).getSavedIntent();
        assertEquals("oplus.intent.action.START_OTA_QUESTIONNAIRE", fired.getAction());
        assertTrue(fired.getBooleanExtra("extra_questionnaire_from_alarm", false));

        // After a reboot the alarm is gone: BOOT_COMPLETED sets it again from the stored time.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(later.operation);
        assertNull(alarms().peekNextScheduledAlarm());
        send(new Intent("oplus.intent.action.BOOT_COMPLETED"));
        boolean restored = false;
        // Every scheduled alarm is searched, because BOOT_COMPLETED may set other alarms besides
        // the questionnaire one.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            restored |= "oplus.intent.action.START_OTA_QUESTIONNAIRE".equals(saved.getAction());
        }
        assertTrue(restored);

        // The alarm arriving raises the settings flag instead of posting a notice.
        send(fired);
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "settings_need_start_ota_questionnaire", 0));
    }

    @Test
    public void questionnaireNoticesArePostedAndCancelled() {
        // Without a link there is nothing to offer.
        send(new Intent("oplus.intent.action.NEW_USER_QUESTIONNAIRE_NOTIFY"));
        assertEquals(0, shadowOf(notifications()).size());

        PersistentPrefStore.getInstance().writeValue("key_questionnaire_link", "https://example.invalid/q");
        send(new Intent("oplus.intent.action.NEW_USER_QUESTIONNAIRE_NOTIFY"));
        // The notice is posted under id 20020402, and the JOIN broadcast below cancels that same
        // id.
        assertNotNull(shadowOf(notifications()).getNotification(20020402));

        send(new Intent("oplus.intent.action.NEW_USER_QUESTIONNAIRE_JOIN"));
        assertNull(shadowOf(notifications()).getNotification(20020402));
        // JOIN also starts an ACTION_VIEW activity whose data is the stored questionnaire link.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.invalid/q", web.getDataString());
    }

    @Test
    public void downloadReminderPopsThenNotifies() {
        // The setup is update_state 1, a last notify time of 0 and a remind count of 5. One dialog
        // broadcast then raises show_download_notify_count_dcs to 1 and posts one notification.
        DefaultPrefStore.getInstance().putInt2(1, "update_state");
        DefaultPrefStore.getInstance().putLong2("key_last_show_download_notify_time", 0L);
        DefaultPrefStore.getInstance().putInt2(5, "key_download_remind_count");
        send(new Intent("oplus.intent.action.OTA_SHOW_DOWNLOAD_DIALOG"));
        assertEquals(1, DefaultPrefStore.getInstance().getIntOrDefault(0, "show_download_notify_count_dcs"));
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void checksAndRecruitResultStartTheService() {
        // The broadcast action differs from the service action: the receiver starts OTAService
        // with CHECK_NEW_VERSION_UPDATE and passes query_update_mode through.
        send(new Intent("oplus.intent.ota.OTA_CHECK_NEW_VERSION_UPDATE").putExtra("query_update_mode", "manual"));
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE", check.getAction());
        assertEquals("com.oplus.ota.service.OTAService", check.getComponent().getClassName());
        assertEquals("manual", check.getStringExtra("query_update_mode"));

        // A recruit id is acted on once; the same id again is ignored.
        send(new Intent("oplus.intent.action.ACTION_OTA_RECRUIT_SUCCESS").putExtra("versionCode", "r1"));
        assertEquals("oplus.intent.action.DELETE_OTA_ITEM_BECAUSE_OF_APPOINTMENT",
                shadowOf(app).getNextStartedService().getAction());
        send(new Intent("oplus.intent.action.ACTION_OTA_RECRUIT_SUCCESS").putExtra("versionCode", "r1"));
        // The queue was emptied by the previous read, so null proves that the repeated id started
        // no service at all.
        assertNull(shadowOf(app).getNextStartedService());

        send(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void installReminderRules() {
        // A local update suppresses every reminder.
        DefaultPrefStore.getInstance().putBoolean2("is_local_update", true);
        DefaultPrefStore.getInstance().putInt2(7, "download_remind_state");
        send(new Intent("oplus.intent.action.OTA_SHOW_WARNING_DIALOG"));
        // The state keeps its 7 because the local-update flag ends the handling before the state
        // is written.
        assertEquals(7, DefaultPrefStore.getInstance().getIntOrDefault(0, "download_remind_state"));

        // Without a finished download the download reminder state is reset.
        DefaultPrefStore.getInstance().putBoolean2("is_local_update", false);
        send(new Intent("oplus.intent.action.OTA_SHOW_WARNING_DIALOG"));
        // Reading with a default of -1 shows that 0 was actually written, not merely absent.
        assertEquals(0, DefaultPrefStore.getInstance().getIntOrDefault(-1, "download_remind_state"));

        // Downloaded (state 6), past the dialog quota and the interval: at low battery nothing is
        // shown; charged, an install notice is posted.
        DefaultPrefStore.getInstance().putBoolean2("download_flag", true);
        DefaultPrefStore.getInstance().putInt2(6, "update_state");
        DefaultPrefStore.getInstance().putInt2(6, "key_install_remind_count");
        DefaultPrefStore.getInstance().putLong2("key_last_show_install_dialog_time", 0L);
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // At capacity 10 the install remind count stays at 6, so nothing was shown; at 80 it rises
        // to 7 and the notify counter to 1.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 10);
        send(new Intent("oplus.intent.action.OTA_SHOW_WARNING_DIALOG"));
        assertEquals(6, DefaultPrefStore.getInstance().getIntOrDefault(0, "key_install_remind_count"));
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        send(new Intent("oplus.intent.action.OTA_SHOW_WARNING_DIALOG"));
        assertEquals(7, DefaultPrefStore.getInstance().getIntOrDefault(0, "key_install_remind_count"));
        assertEquals(1, DefaultPrefStore.getInstance().getIntOrDefault(0, "show_install_notify_count_dcs"));
        // The install notice may appear only after further looper work, so the loop advances the
        // main looper by 50 ms and sleeps 50 ms per round, for at most 100 rounds or about 10
        // seconds, until one notification exists.
        for (int i = 0; i < 100 && shadowOf(notifications()).size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        assertEquals(1, shadowOf(notifications()).size());
    }
}
