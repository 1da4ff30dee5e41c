/*
 * Runs one compatibility search under a wake lock acquired with a 20000 ms timeout, then reports
 * the outcome to a Handler as message 102. The data query is issued only after
 * updateCompatibilityData returns 0, and only after a 4-second pause. Any other update result, or
 * an exception, ends the run with no message sent.
 */
package compatibility;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.oplus.ota.compatibility.CompatibilityService;

import ota.util.Logger;
public final class CompatibilitySearchRunnable implements Runnable {
    private final Context context;
    private final Handler handler;

    public CompatibilitySearchRunnable(CompatibilityService context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    private void sendResult(final int result) {
        Handler handler1 = this.handler;
        Message handlerMsg = handler1.obtainMessage(102);
        Bundle bundle = new Bundle();
        // Only a nonzero result is attached, so a success is signalled by message 102 with no data
        // bundle.
        if (result != 0) {
            bundle.putInt("compability_search_result", result);
            handlerMsg.setData(bundle);
        }
        handler1.sendMessage(handlerMsg);
    }

    @Override
    public final void run() {
        Context context = this.context;
        PowerManager pm = (PowerManager) context.getSystemService("power");
        PowerManager.WakeLock wakeLock = pm.newWakeLock(1, "ota:ota_query_zip");
        wakeLock.acquire(20000L);
        try {
            try {
                new CompatibilityQuery();
                int updateCompatibilityData = CompatibilityQuery.updateCompatibilityData(context);
                if (updateCompatibilityData == 0) {
                    Thread.sleep(4000L);
                    CompatibilityQuery compatibilityQuery = new CompatibilityQuery();

                    int executeCompatibilityData = compatibilityQuery.getCompatibilityData(context);
                    // Status 1 is passed on as 1, 0 as 0, and every other status as -2.
                    if (executeCompatibilityData == 1) {
                        sendResult(1);
                        Logger.d("CompatibilitySearchRunnable", "thirdkitsdk execute error!");
                    } else if (executeCompatibilityData == 0) {
                        sendResult(0);
                        Logger.d("CompatibilitySearchRunnable", "thirdkitsdk execute success!");
                    } else {
                        sendResult(-2);
                        Logger.d("CompatibilitySearchRunnable", "network error!");
                    }
                }
            } catch (final Exception e) {
                Logger.warn("CompatibilitySearchRunnable", "CompabilitySearchRunnable run" + e.getMessage());
            }
        } finally {
            // The timed acquire may already have lapsed, so the lock is released only if it is
            // still held.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
