/*
 * Runs a full backup and then a restore of two global settings through the plugin classes, the way
 * a backup host would drive them. Both runs share one BREngineConfig rooted under the service's
 * files directory, so the restore finds what the backup wrote. The settings are zeroed between the
 * two runs, so the restored values prove the round trip.
 */
package com.oplus.ota.backuprestore;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.host.listener.ProgressHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A backup host starts OtaBRPluginService, backs the settings up, then restores them. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    @Test
    public void backupThenRestoreBringsSettingsBack() {
        // The created service serves as the Context for both plugins.
        Context service = Robolectric.buildService(OtaBRPluginService.class).create().get();
        ContentResolver resolver = service.getContentResolver();
        String root = new File(service.getFilesDir(), "br").getPath();
        // One path is passed for both arguments, so backup and restore use the same directory.
        BREngineConfig config = new BREngineConfig(root, root);
        List<Bundle> progress = new ArrayList<>();

        Settings.Global.putInt(resolver, "can_update_at_night", 1);
        Settings.Global.putInt(resolver, "auto_download_network_type", 2);
        OtaBackupPlugin backup = new OtaBackupPlugin();
        backup.onCreate(service, progress::add, config);
        // Backup reports a max_count of 1, while restore reports 2.
        assertEquals(1, backup.onPrepare(new Bundle()).getInt("max_count"));
        backup.onPreview(new Bundle());
        backup.onBackup(new Bundle());
        assertEquals(1, backup.onDestroy(new Bundle()).getInt(ProgressHelper.BR_RESULT));

        // Zeroes both settings, so only the restore can bring back the values 1 and 2.
        Settings.Global.putInt(resolver, "can_update_at_night", 0);
        Settings.Global.putInt(resolver, "auto_download_network_type", 0);
        OtaRestorePlugin restore = new OtaRestorePlugin();
        restore.onCreate(service, progress::add, config);
        assertEquals(2, restore.onPrepare(new Bundle()).getInt("max_count"));
        restore.onRestore(new Bundle());
        Bundle done = restore.onDestroy(new Bundle());
        assertEquals(1, done.getInt(ProgressHelper.BR_RESULT));
        assertEquals(2, done.getInt(ProgressHelper.COMPLETED_COUNT));
        assertEquals(1, Settings.Global.getInt(resolver, "can_update_at_night", -1));
        assertEquals(2, Settings.Global.getInt(resolver, "auto_download_network_type", -1));
        // Progress bundles from both plugins collect in one list; three arrive across the two
        // runs.
        assertEquals(3, progress.size());
    }

    @Test
    public void restoreWithoutBackupDoesNothing() {
        Context context = Robolectric.buildService(OtaBRPluginService.class).create().get();
        OtaRestorePlugin restore = new OtaRestorePlugin();
        // A directory with no backup data: prepare finds nothing to restore and completes zero
        // items.
        restore.onCreate(context, p -> { }, new BREngineConfig("/nonexistent", "/nonexistent"));
        assertEquals(0, restore.onPrepare(new Bundle()).getInt("max_count"));
        restore.onRestore(new Bundle());
        assertEquals(0, restore.onDestroy(new Bundle()).getInt(ProgressHelper.COMPLETED_COUNT));
    }
}
