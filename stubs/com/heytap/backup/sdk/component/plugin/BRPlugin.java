// Stand-in for the backup SDK's plugin base: keeps the context and handler and opens
// files under the backup/restore roots for the plugin.
package com.heytap.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BRPlugin {
    private Context mContext;
    private BRPluginHandler mPluginHandler;

    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig config) {
        mContext = context;
        mPluginHandler = pluginHandler;
    }

    public Context getContext() {
        return mContext;
    }

    public BRPluginHandler getPluginHandler() {
        return mPluginHandler;
    }

    /** Opens path for writing (parent folders made, file truncated); null when it can't. */
    public FileDescriptor getFileDescriptor(String path) {
        return getFileDescriptor(path, ParcelFileDescriptor.MODE_WRITE_ONLY
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
    }

    /** Opens path in the given ParcelFileDescriptor mode; null when it can't. */
    public FileDescriptor getFileDescriptor(String path, int mode) {
        File file = new File(path);
        try {
            if ((mode & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0) {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                boolean append = (mode & ParcelFileDescriptor.MODE_APPEND) != 0;
                return new FileOutputStream(file, append).getFD();
            }
            return new FileInputStream(file).getFD();
        } catch (IOException e) {
            return null;
        }
    }

    public abstract Bundle onPrepare(Bundle params);

    public abstract Bundle onPreview(Bundle params);

    public abstract void onPause(Bundle params);

    public abstract void onContinue(Bundle params);

    public abstract void onCancel(Bundle params);

    public abstract Bundle onDestroy(Bundle params);
}
