/*
 * Sends one push-result payload to the server on a background thread and clears the saved
 * 'push_result_feedback' entry once the server accepts it. It builds the request with
 * RequestBuilder and sends it only after device setup is complete. A partial wake lock is held for
 * up to 20 seconds, and the response is closed afterwards.
 */
package ota.push;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import com.oplus.ota.OTAApplication;

import ota.util.Logger;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import ota.query.RequestBuilder;

import app.prefs.PersistentPrefStore;

public final class PushResultFeedbackRunnable implements Runnable {

    private Context context;
    private JSONObject payload;

    public PushResultFeedbackRunnable(Context context, JSONObject payload) {
        this.context = context;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Holds the same requestLock as PushRegisterIdFeedbackRunnable, so only one feedback
        // request runs at a time.
        synchronized (OTAApplication.requestLock) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ota:PushResultFeedbackRunnable");
            wakeLock.acquire(20000L);
            Response response = null;
            try {
                Request builder = RequestBuilder.buildPushResultFeedbackRq(context, payload);
                if (builder == null) {
                    Logger.info("PushResultFeedbackRunnable", "PushResultFeedbackRunnablebuildPushResultFeedbackRq request is null");
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    return;
                }
                // Setup not complete, or any exception while building or sending, leaves response
                // null, and the saved entry is kept.
                int isUserSetupComplete = Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 0);
                if (isUserSetupComplete == 1)
                    response = OTAApplication.getHttpClient().newCall(builder).execute();
            } catch (Exception e) {
                Logger.error("PushResultFeedbackRunnable", "" + e);
            }

            if (response == null) {
                Logger.error("PushResultFeedbackRunnable", "buildPushResultFeedbackRq HttpResponse responseBody is null");
            } else {
                int resultState = response.code();
                Logger.debug("PushResultFeedbackRunnable", "buildPushResultFeedbackRq response state is " + resultState);

                // Only HTTP 200 removes 'push_result_feedback'; every other code keeps it in
                // PersistentPrefStore.
                if (resultState == 200) {
                    try {
                        Logger.info("PushResultFeedbackRunnable", "push push feedback success!");
                        PersistentPrefStore.getInstance().remove("push_result_feedback");
                    } catch (Exception e) {
                        Logger.debug("PushResultFeedbackRunnable", "error occur while parsing push result response");
                    }
                } else {
                    Logger.error("PushResultFeedbackRunnable", "buildPushResultFeedbackRq response return error.");
                }
            }

            if (response != null)
                response.close();
            if (wakeLock.isHeld())
                wakeLock.release();
        }
    }
}
