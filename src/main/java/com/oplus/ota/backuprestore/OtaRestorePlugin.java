/*
 * Restores the settings that the backup plugin writes. onPrepare reads the backup file, splits it
 * into lines and sets the item count to the number of lines. onRestore writes each "key:value"
 * line whose key is one of the two allowed settings into Settings.Global and reports progress
 * after every line. Lines with another key, or that do not split into exactly two parts, are
 * counted but not applied. The pause and cancel flags and mPauseLock work as in the backup plugin,
 * and onDestroy reports the outcome.
 */
package com.oplus.ota.backuprestore;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.plugin.RestorePlugin;
import com.heytap.backup.sdk.host.listener.ProgressHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import ota.util.Logger;

public class OtaRestorePlugin extends RestorePlugin {
    private static final String TAG = "OtaRestorePlugin";

    private boolean mIsCancel;
    private boolean mIsPause;
    private Object mPauseLock = new Object();
    private int mCompleteCount;
    private int mMaxCount;
    private static final String PARENT_FOLDER = "Setting";
    private static final String RESTORE_FOLDER = PARENT_FOLDER + File.separator + "Ota";
    private static final String RESTORE_FILE = "OtaSetting.xml";
    /**
     * Read chunk size; getContent keeps reading until end of stream, so a file of any length is
     * read in full.
     */
    private static final int DEFAULT_BUFFER_SIZE = 512;
    private static final String KEY_CAN_UPDATE_AT_NIGHT = "can_update_at_night";
    private static final String KEY_AUTO_DOWNLOAD_NETWORK_TYPE = "auto_download_network_type";
    /**
     * Null until onPrepare reads a non-empty file; only then is mMaxCount above zero, which is
     * what lets onRestore index this array.
     */
    private String[] mContent;
    private BREngineConfig mRestoreConfig;
    private BRPluginHandler mBRPluginHandler;

    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig config) {
        super.onCreate(context, pluginHandler, config);
        // Kept so that onRestore can report progress after each line.
        mBRPluginHandler = pluginHandler;
        mRestoreConfig = config;
        Logger.debugWithTag(TAG, "onCreate:" + mRestoreConfig);
    }

    @Override
    public void onPause(Bundle params) {
        mIsPause = true;
    }

    @Override
    public void onContinue(Bundle params) {
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.debugWithTag(TAG, "onContinue mPauseLock.notifyAll()");
        }
    }

    @Override
    public void onCancel(Bundle params) {
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.debugWithTag(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public Bundle onPrepare(Bundle params) {
        String content;
        String path = mRestoreConfig.getRestoreRootPath() + File.separator + RESTORE_FOLDER + File.separator + RESTORE_FILE;
        // getContent returns null when reading fails; isEmpty treats null and "" alike, so
        // mMaxCount stays 0 and onRestore does nothing.
        if (!TextUtils.isEmpty((content = getContent(path)))) {
            // For "can_update_at_night:1\nauto_download_network_type:1\n", split drops the
            // trailing empty string, leaving two lines and a count of 2.
            mContent = content.split("\n");
            mMaxCount = mContent.length;
        } else {
            Logger.warnWithTag(TAG, "content is empty");
        }
        Bundle result = new Bundle();
        result.putInt("max_count", mMaxCount);
        Logger.debugWithTag(TAG, "onPrepare:" + result);
        return result;
    }

    @Override
    public void onRestore(Bundle params) {
        if (mMaxCount > 0) {
            // Cancel is checked once per line, so the line in progress is finished before the loop
            // stops.
            while (!mIsCancel && mCompleteCount < mMaxCount) {
                synchronized (mPauseLock) {
                    // The flag is read again after every wakeup; onContinue and onCancel clear it
                    // before they notify.
                    while (mIsPause) {
                        try {
                            Logger.debugWithTag(TAG, "on pause wait lock here");
                            mPauseLock.wait();
                        } catch (InterruptedException e) {

                        }
                    }
                }

                Logger.warnWithTag(TAG, "onRestore, content =" + mContent[mCompleteCount]);
                String tmp = mContent[mCompleteCount];
                // "can_update_at_night:1" gives two parts, a key and "1"; a line with no colon or
                // with extra colons gives a different count and is skipped.
                String[] values = tmp.split(":");
                // Only the two known keys are written, whatever other keys the file holds.
                if (values.length == 2 && isRestorableKey(values[0])) {
                    Logger.debugWithTag(TAG, values[0] + "+" + values[1]);
                    Settings.Global.putInt(getContext().getContentResolver(), values[0], Integer.valueOf(values[1]));
                }
                // Skipped lines are counted too, so the count still reaches mMaxCount and the loop
                // ends.
                mCompleteCount++;
                Bundle result = new Bundle();
                ProgressHelper.putMaxCount(result, mMaxCount);
                ProgressHelper.putCompletedCount(result, mCompleteCount);
                mBRPluginHandler.updateProgress(result);
            }
        }
        Logger.debugWithTag(TAG, "onRestore");
    }

    @Override
    public Bundle onDestroy(Bundle params) {
        Bundle result = new Bundle();
        // 3 reports a cancelled run, 1 a completed one
        ProgressHelper.putBRResult(result, mIsCancel ? 3 : 1);
        // For example, a cancel after one of two lines reports result 3 with 1 of 2.
        ProgressHelper.putMaxCount(result, mMaxCount);
        ProgressHelper.putCompletedCount(result, mCompleteCount);
        Logger.debugWithTag(TAG, "onDestroy:" + result);
        return result;
    }

    @Override
    public Bundle onPreview(Bundle params) {
        // This plugin gives no preview data.
        return null;
    }

    private static boolean isRestorableKey(String key) {
        return KEY_CAN_UPDATE_AT_NIGHT.equals(key) || KEY_AUTO_DOWNLOAD_NETWORK_TYPE.equals(key);
    }

    /**
     * Reads the whole file through a read-only descriptor and decodes it as UTF-8, or returns null
     * if an IOException, NullPointerException or IndexOutOfBoundsException is thrown first.
     */
    private String getContent(String path) {
        InputStream in = null;
        String name = null;
        try {
            in = new FileInputStream(getFileDescriptor(path, ParcelFileDescriptor.MODE_READ_ONLY));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int i;
            byte[] b = new byte[DEFAULT_BUFFER_SIZE];
            // read returns -1 at end of stream, and each pass copies exactly the i bytes it got.
            while ((i = in.read(b, 0, b.length)) != -1) {
                bos.write(b, 0, i);
            }
            name = bos.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs whether or not reading failed, so the stream is closed on every path.
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return name;
    }
}
