package install;

import android.content.Context;
import android.os.Handler;

import app.enterprise.db.EnterpriseDbUtil;
import ota.AbUpdateManager;
import ota.util.Logger;

/**
 * Applies the downloaded enterprise package through the A/B update engine. Progress, errors and
 * success are reported to the given listener by AbUpdateManager.
 */
public final class AbInstallTask implements Runnable {
    private static final String TAG = "AbInstallTask";
    private final Context context;
    private final AbUpdateManager.UpdateStateListener listener;

    public AbInstallTask(Context context, Handler handler, AbUpdateManager.UpdateStateListener listener) {
        this.context = context;
        // The handler is not kept; all reporting goes through the listener.
        this.listener = listener;
    }

    @Override
    public void run() {
        // Read when the task runs, not when it is built, so the latest recorded package is used.
        String path = EnterpriseDbUtil.getDownloadInfo(context).filePath;
        Logger.debugWithTag(TAG, "start A/B install, package=" + path);
        if (path == null || path.isEmpty()) {
            // No package recorded: the engine reports the missing file as a payload error.
            path = "";
        }
        AbUpdateManager.getInstance().startPayload(path, listener);
    }
}
