/*
 * Checks that a config-success broadcast, picked up by the receiver the application registered,
 * ends with new strategy values stored in preferences. The nested provider serves one config row
 * whose version and XML the test sets through static fields before each broadcast.
 * broadcastAndWait sends the broadcast, runs the main looper, then polls preferences, since the
 * stored values may appear only after the looper is idle. The test applies version 2, resends with
 * the same version, then sends version 3 with a bad install time and version 4 with feedback
 * closed.
 */
package app.ota.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import app.prefs.PersistentPrefStore;
import app.prefs.PrefManager;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * A rom-update broadcast as the config service sends it after new configs arrive: the receiver
 * that the application registers hands it to ConfigUpdater, which reads the config from the
 * rom-update provider and stores the values the strategy reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigReceiverTest {

    /** The rom-update provider of the device: one config row, as a test sets it. */
    public static class RomUpdateProvider extends ContentProvider {
        /**
         * Static, so the test can change the row that the provider instance built by Robolectric
         * returns.
         */
        static int version;
        static String xml;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"version", "xml"});
            // Only a selection naming the alarm-time list gets the row; any other query sees an
            // empty cursor.
            if (selection.contains("sys_ota_alarmtime_list")) {
                cursor.addRow(new Object[]{version, xml});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The updater is a process singleton: let this test's application create it afresh. */
    @BeforeClass
    public static void freshUpdater() {
        // Set by field name through reflection, so renaming that field in ConfigUpdater breaks
        // this setup.
        ReflectionHelpers.setStaticField(ConfigUpdater.class, "instance", null);
    }

    /**
     * For example, configXml(4, "60#240") carries 4 hours, which the test expects stored as 4 *
     * 3600000 = 14400000 ms.
     */
    private static String configXml(int hours, String installTime) {
        return "<config><ota_auto_download_interval_tag>" + hours + "</ota_auto_download_interval_tag>"
                + "<ota_auto_install_time_tag>" + installTime + "</ota_auto_install_time_tag></config>";
    }

    private static void broadcastAndWait(Application app, PrefManager prefs, long interval, String time) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        list.add("sys_ota_alarmtime_list");
        app.sendBroadcast(new Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
                .putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", list), "oplus.permission.OPLUS_COMPONENT_SAFE");
        // Delivers the queued broadcast to the registered receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 100 times at 20 ms, about two seconds, until both values match; on timeout
        // it just returns and the caller's assertions report the mismatch.
        for (int i = 0; i < 100 && (prefs.getLong("ota_auto_download_interval_tag", -1L) != interval
                || !time.equals(prefs.readValue("ota_auto_install_time_tag", ""))); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void configBroadcastUpdatesStrategyValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean registered = false;
        // ORs over every registered receiver, so one ConfigReceiver anywhere in the list is
        // enough.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            registered |= wrapper.broadcastReceiver instanceof ConfigReceiver;
        }
        assertTrue(registered);
        // Registers the provider under the authority the updater queries, so its reads reach the
        // row set below.
        Robolectric.buildContentProvider(RomUpdateProvider.class).create("com.oplus.romupdate.provider.db");
        PrefManager prefs = new PrefManager(app, 1);

        RomUpdateProvider.version = 2;
        RomUpdateProvider.xml = configXml(4, "60#240");
        broadcastAndWait(app, prefs, 4 * 3600000L, "60#240");
        assertEquals(4 * 3600000L, prefs.getLong("ota_auto_download_interval_tag", -1L));
        assertEquals("60#240", prefs.readValue("ota_auto_install_time_tag", ""));

        // The same config version again is not applied; a malformed install time falls back to
        // 120#300 once a newer version comes.
        RomUpdateProvider.xml = configXml(6, "60#240");
        // The 6-hour interval should never be stored here, so the wait runs its full time before
        // the check that 4 hours remains.
        broadcastAndWait(app, prefs, 6 * 3600000L, "60#240");
        assertEquals(4 * 3600000L, prefs.getLong("ota_auto_download_interval_tag", -1L));
        RomUpdateProvider.version = 3;
        RomUpdateProvider.xml = configXml(6, "bad");
        // Version 3 is newer, so this config is applied, and the malformed "bad" install time is
        // expected to be replaced by 120#300.
        broadcastAndWait(app, prefs, 6 * 3600000L, "120#300");
        assertEquals(6 * 3600000L, prefs.getLong("ota_auto_download_interval_tag", -1L));
        assertEquals("120#300", prefs.readValue("ota_auto_install_time_tag", ""));

        // Feedback closed by the config: feedback is marked disabled.
        RomUpdateProvider.version = 4;
        // Inserts a feedback_open element set to false right after the opening config tag.
        RomUpdateProvider.xml = configXml(8, "60#240").replace("<config>", "<config><feedback_open>false</feedback_open>");
        broadcastAndWait(app, prefs, 8 * 3600000L, "60#240");
        // The flag is read from the persistent store rather than from the PrefManager used above.
        assertTrue(PersistentPrefStore.getInstance().getBoolean("key_disable_feedback"));
    }
}
