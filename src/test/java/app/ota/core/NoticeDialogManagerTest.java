/*
 * Tests the reminder dialogs and the night-update switch. The download dialog is triggered by a
 * package-local broadcast and answered through its list and buttons. The night switch is flipped
 * through ContentResolver.call on the switch provider. Each test first resets the shared
 * singletons and the NoticeDialogManager instance, so no state carries over between tests. The
 * main looper is idled after each trigger, so queued broadcasts and click handlers run before the
 * asserts.
 */
package app.ota.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import app.prefs.DefaultPrefStore;

import com.oplus.ota.strategy.StrategyReceiverTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * The global dialogs that the reminders pop over other apps, answered as a user would, and the
 * night-update switch as the system settings flip it through the app's switch provider.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogManagerTest {

    private Application app;

    /**
     * Runs before each test, so every test builds its managers against a fresh application and
     * starts with empty singletons.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the singletons the strategy tests also use, so prefs or managers left by another
        // test cannot change what this one sees.
        StrategyReceiverTest.resetSingletons(app);
        // Nulls the static instance, so the next lookup creates a new manager bound to this test's
        // application.
        ReflectionHelpers.setStaticField(NoticeDialogManager.class, "instance", null);
        // Grants the overlay permission that the global dialogs draw over other apps with.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void downloadDialogPopsAndEnablesAutoDownload() {
        // Preconditions for the dialog: update_state 1, a last download-notify time of zero, and
        // an auto-download type of 3, which the later click is expected to change to 1.
        DefaultPrefStore.getInstance().putInt2(1, "update_state");
        DefaultPrefStore.getInstance().putLong2("key_last_show_download_notify_time", 0L);
        Settings.Global.putInt(app.getContentResolver(), "auto_download_network_type", 3);
        // Limits the broadcast to this package, so only the app's own receiver gets it.
        app.sendBroadcast(new Intent("oplus.intent.action.OTA_SHOW_DOWNLOAD_DIALOG").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog remind = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(remind.isShowing());
        // Each showing of the download dialog adds one to this count; after a single broadcast it
        // is 1.
        assertEquals(1, DefaultPrefStore.getInstance().getIntOrDefault(0, "show_download_dialog_count_dcs"));

        // Row 2 ("later") offers automatic download while it is off; accepting turns it on.
        remind.getListView().performItemClick(null, 2, 2);
        // Lets the item-click handler finish, so the first dialog is dismissed and the second one
        // is shown before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(remind.isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(remind, offer);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Uses a default of 3 so that a missing setting reads as the old value and fails the
        // check.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "auto_download_network_type", 3));
    }

    @Test
    public void nightSwitchSetsAndCancelsTheInstallAlarm() {
        // update_state 6 is the state the switch is flipped in.
        DefaultPrefStore.getInstance().putInt2(6, "update_state");
        Uri uri = Uri.parse("content://com.oplus.ota.enhancedswitch");
        Bundle on = new Bundle();
        on.putBoolean("checked", true);
        // The provider's setChecked answer echoes the new state under the same "checked" key.
        Bundle answer = app.getContentResolver().call(uri, "setChecked", null, on);
        assertTrue(answer.getBoolean("checked"));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "can_update_at_night", 0));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Unwraps the PendingIntent of the next scheduled alarm to reach the intent it will fire.
        Intent install = shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("oplus.intent.action.OTA_DELAY_AUTO_INSTALL", install.getAction());

        Bundle off = new Bundle();
        off.putBoolean("checked", false);
        assertFalse(app.getContentResolver().call(uri, "setChecked", null, off).getBoolean("checked"));
        // Switching off must cancel the install alarm, so no alarm is left scheduled.
        assertEquals(null, shadowOf(am).peekNextScheduledAlarm());
    }
}
