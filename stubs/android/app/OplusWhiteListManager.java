// Stand-in for the vendor framework's android.app.OplusWhiteListManager (not in android-all):
// keeps the "stage protect" list (packages shielded from being killed for a while) in process.
package android.app;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class OplusWhiteListManager {
    private static final Map<String, Long> STAGE_PROTECT = new HashMap<>();

    public OplusWhiteListManager(Context context) {
    }

    /** Protects the package for timeoutMs milliseconds from now. */
    public void addStageProtectInfo(String packageName, long timeoutMs) {
        synchronized (STAGE_PROTECT) {
            STAGE_PROTECT.put(packageName, SystemClock.elapsedRealtime() + timeoutMs);
        }
    }

    public void removeStageProtectInfo(String packageName) {
        synchronized (STAGE_PROTECT) {
            STAGE_PROTECT.remove(packageName);
        }
    }
}
