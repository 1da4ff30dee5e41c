/*
 * Backs up two global settings into a text file under the backup root, one "key:value" line each.
 * onCreate must run first: it stores the engine config and fixes the item count at one. onPrepare
 * and onPreview report that count, onBackup writes the file, and onDestroy reports the outcome.
 * onPause, onContinue and onCancel work with onBackup through shared flags and mPauseLock:
 * onBackup waits on the lock while paused, and the others clear the pause flag and wake it.
 */
package com.oplus.ota.backuprestore;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.compat.DataSizeUtils;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.plugin.BackupPlugin;
import com.heytap.backup.sdk.host.listener.ProgressHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import ota.util.Logger;

public class OtaBackupPlugin extends BackupPlugin {
    private static final String TAG = "OtaBackupPlugin";
    private static final String PARENT_FOLDER = "Setting";
    private static final String BACKUP_FOLDER = PARENT_FOLDER + File.separator + "Ota";
    /**
     * The restore plugin reads the same Setting/Ota/OtaSetting.xml path under its restore root, so
     * these names must stay in step with it.
     */
    private static final String BACKUP_FILE = "OtaSetting.xml";

    private boolean mIsCancel;
    private boolean mIsPause;
    /**
     * Monitor that onBackup waits on while paused; onContinue and onCancel notify it.
     */
    private Object mPauseLock = new Object();
    /**
     * Items written so far; onBackup raises it and onDestroy reports it.
     */
    private int mCompleteCount;
    private int mMaxCount;

    private BREngineConfig mBackupConfig;

    @Override
    public void onPause(Bundle params) {
        // Only sets the flag; onBackup checks it before each item, so an item already being
        // written is finished first.
        mIsPause = true;
    }

    @Override
    public void onContinue(Bundle params) {
        // Cleared before notifyAll so that the woken waiter sees false when it rechecks the flag
        // and leaves its wait loop.
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.debugWithTag(TAG, "onContinue mPauseLock.notifyAll()");
        }
    }

    @Override
    public void onCancel(Bundle params) {
        mIsCancel = true;
        // Clearing the pause wakes an onBackup that is waiting, which then stops at the mIsCancel
        // check of its outer loop.
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.debugWithTag(TAG, "onCancel mLock.notifyAll()");
        }
    }

    private int getMaxCount() {
        // The whole file, both settings together, counts as one unit of progress.
        return 1;
    }


    @Override
    public Bundle onPrepare(Bundle params) {
        Bundle result = new Bundle();
        result.putInt("max_count", mMaxCount);
        Logger.debugWithTag(TAG, "onPrepare:" + result);
        return result;
    }

    @Override
    public void onBackup(Bundle params) {
        BufferedWriter bufferedWriter = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            String string = mBackupConfig.getBackupRootPath() + File.separator + BACKUP_FOLDER + File.separator + BACKUP_FILE;
            // Opens the file through getFileDescriptor rather than by path.
            FileOutputStream fos = new FileOutputStream(getFileDescriptor(string));
            outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            // With mMaxCount at 1 the loop makes one pass that writes both lines, unless a cancel
            // arrives first.
            if (mMaxCount > 0) {
                while (!mIsCancel && mCompleteCount < mMaxCount) {
                    synchronized (mPauseLock) {
                        // The check is in a loop so the flag is read again after every wakeup, not
                        // just once.
                        while (mIsPause) {
                            try {
                                Logger.debugWithTag(TAG, "on pause wait lock here");
                                mPauseLock.wait();
                            } catch (InterruptedException e) {

                            }
                        }
                    }

                    // Defaults of 0 and 1 are written when a setting is absent, so both lines
                    // always carry a number.
                    int canUpdate = Settings.Global.getInt(getContext().getContentResolver(), "can_update_at_night", 0);
                    int autoDownloadNetworkType = Settings.Global.getInt(getContext().getContentResolver(), "auto_download_network_type", 1);
                    bufferedWriter.write("can_update_at_night:" + canUpdate + "\n");
                    bufferedWriter.write("auto_download_network_type:" + autoDownloadNetworkType + "\n");
                    // After the single pass this is 1, and progress is reported as 1 of 1.
                    mCompleteCount++;
                    Bundle onBackupResult = new Bundle();
                    ProgressHelper.putMaxCount(onBackupResult, mMaxCount);
                    ProgressHelper.putCompletedCount(onBackupResult, mCompleteCount);
                    getPluginHandler().updateProgress(onBackupResult);
                }
                bufferedWriter.flush();
            }
        } catch (IOException e) {
            // The failure is only printed; onDestroy still reports from mIsCancel and the counts.
            e.printStackTrace();
        } finally {
            // Closing the outer writer also closes the OutputStreamWriter and FileOutputStream
            // beneath it.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.debugWithTag(TAG, "onBackup");
    }

    @Override
    public Bundle onDestroy(Bundle params) {
        Bundle result = new Bundle();
        // 3 reports a cancelled run, 1 a completed one
        ProgressHelper.putBRResult(result, mIsCancel ? 3 : 1);
        // The counts show partial work; for example, a cancel before the first pass gives 0 of 1
        // with result 3.
        ProgressHelper.putMaxCount(result, mMaxCount);
        ProgressHelper.putCompletedCount(result, mCompleteCount);
        Logger.debugWithTag(TAG, "onDestroy:" + result);
        return result;
    }

    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig config) {
        super.onCreate(context, pluginHandler, config);
        // onPrepare, onPreview and onBackup all read mMaxCount, so it has to be set here before
        // they run.
        mMaxCount = getMaxCount();
        mBackupConfig = config;
        Logger.debugWithTag(TAG, "onCreate");
    }

    @Override
    public Bundle onPreview(Bundle params) {
        Bundle previewResult = new Bundle();
        // The size estimate comes from DataSizeUtils.estimateSize, given 336 and the item count.
        long dataSpaceInBytes = DataSizeUtils.estimateSize(336, mMaxCount);
        ProgressHelper.putMaxCount(previewResult, mMaxCount);
        ProgressHelper.putPreviewDataSize(previewResult, dataSpaceInBytes);
        Logger.debugWithTag(TAG, "onPreview:" + previewResult);
        return previewResult;
    }

}
