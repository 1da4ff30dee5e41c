/*
 * Reports the stored push registration id to the server once, on the background thread started by
 * OtaPushHelper.onRegister. The request is built by RequestBuilder and sent only after device
 * setup is complete. A partial wake lock keeps the CPU on during the call, and the response is
 * only logged.
 */
package ota.push;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import com.oplus.ota.OTAApplication;

import ota.util.Logger;
import okhttp3.Request;
import okhttp3.Response;

import ota.query.RequestBuilder;

public final class PushRegisterIdFeedbackRunnable implements Runnable {

    private final Context context;

    public PushRegisterIdFeedbackRunnable(Context paramContext) {
        this.context = paramContext;
    }

    @Override
    public final void run() {
        // Shares OTAApplication.requestLock with PushResultFeedbackRunnable, so the two requests
        // never overlap.
        synchronized (OTAApplication.requestLock) {
            Logger.debug("PushRegisterIdFeedbackRunnable", "start to report registerID");
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ota:PushRegisterIdFeedbackRunnable");
            // The 20-second timeout frees the lock even if release is never reached. Both exit
            // paths release it explicitly as well.
            wakeLock.acquire(20000L);
            Response response = null;
            try {
                Request request = RequestBuilder.buildPushRegisterIdResultRq(context);
                if (request == null) {
                    Logger.info("PushRegisterIdFeedbackRunnable", "PushRegisterIdFeedbackRunnablebuildPushResultFeedbackRq request is null");
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    return;
                }
                // When user_setup_complete is not 1, nothing is sent and the null response below
                // logs an error.
                int i = Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 0);
                if (i == 1) {
                    response = OTAApplication.getHttpClient().newCall(request).execute();
                } else {
                    Logger.debug("PushRegisterIdFeedbackRunnable", "user not setup:" + i);
                }
            } catch (Exception e) {
                Logger.error("PushRegisterIdFeedbackRunnable", "" + e);
            }
            if (response == null) {
                Logger.error("PushRegisterIdFeedbackRunnable", "PushRegisterId HttpResponse responseBody is null");
            } else {
                int i = response.code();
                if (i == 200) {
                    Logger.debug("PushRegisterIdFeedbackRunnable", "PushRegisterId success, code:" + i);
                } else {
                    Logger.error("PushRegisterIdFeedbackRunnable", "PushRegisterId response return error, code:" + i);
                }
            }
            if (response != null) {
                response.close();
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
