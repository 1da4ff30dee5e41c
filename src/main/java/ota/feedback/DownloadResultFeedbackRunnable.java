/*
 * Sends a download-result report to the server on the calling thread, holding a partial wake lock
 * and the application-wide OTAApplication.requestLock for the whole run. The request is built
 * either from a stored JSON body or from a feedback type plus detail strings, and it is sent only
 * once device setup is complete. A 200 reply clears the pending "download_result_feedback"
 * preference and passes the body to the response parser, while any other outcome leaves that
 * preference in place. Exceptions are printed and swallowed, and the response and wake lock are
 * released at the end.
 */
package ota.feedback;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.ota.OTAApplication;

import java.util.ArrayList;

import ota.util.Logger;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import ota.query.RequestBuilder;
import ota.query.ResponseParser;

import app.prefs.DefaultPrefStore;

public final class DownloadResultFeedbackRunnable implements Runnable {
    private boolean silent;
    private Context context;
    /**
     * Joined into one string with String.valueOf, so a list holding "a" and "b" is sent as "[a,
     * b]" and a null list as "null".
     */
    private ArrayList<String> details;
    private PowerManager.WakeLock wakeLock = null;
    private int feedbackType;
    private String jsonBody;

    /**
     * Non-silent report for the given type, so the request builder receives silent false.
     */
    public DownloadResultFeedbackRunnable(int type, Context contextp, ArrayList<String> detailsArg) {
        this.context = contextp;
        this.feedbackType = type;
        this.details = detailsArg;
        silent = false;
    }

    /**
     * JSON report, where the request is built from this body and the other fields keep their
     * defaults. If json is empty, run uses the type path instead, with type 0 and details "null".
     */
    public DownloadResultFeedbackRunnable(Context context, String json) {
        this.context = context;
        this.jsonBody = json;
    }

    /**
     * Silent report with no details, so the detail string sent becomes "null".
     */
    public DownloadResultFeedbackRunnable(Context context, int type) {
        this.context = context;
        this.feedbackType = type;
        this.details = null;
        silent = true;
    }

    @Override
    public final void run() {
        // Holding the shared lock serializes building, sending and parsing with any other code
        // that synchronizes on OTAApplication.requestLock.
        synchronized (OTAApplication.requestLock) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                // ON_AFTER_RELEASE pokes the user-activity timer when the lock is released, and
                // the 20000 ms timeout lets the lock expire by itself if the run stalls.
                wakeLock = pm.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK
                                | PowerManager.ON_AFTER_RELEASE,
                        "ota:DownloadResultFeedbackRunnable");
                wakeLock.acquire(20000);
            }
            String details = "";
            Response response = null;
            try {
                Request request;
                if (!TextUtils.isEmpty(jsonBody)) {
                    JSONObject json = new JSONObject(jsonBody);
                    request = RequestBuilder.buildOtaDownloadResultRqFromJson(context, json);
                }
                else{
                    try {
                        details = String.valueOf(this.details);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    request = RequestBuilder.buildOtaDownloadResultRq(context,
                            this.feedbackType == 1, feedbackType, details, silent);
                }
                if (request == null) {
                    Logger.error("DownloadResultFeedbackRunnable","DownloadResultFeedbackRunnable request is null");
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    return;
                }
                // A missing setting reads as 0, so nothing is sent, the response stays null and
                // that is only logged.
                if (Settings.Secure.getInt(context.getContentResolver(),
                        "user_setup_complete", 0) == 1) {
                    response = OTAApplication.getHttpClient().newCall(request).execute();
                }
                if (response == null) {
                    Logger.i("DownloadResultFeedbackRunnable","DownloadResultFeedbackRunnable HttpResponse Response is null");
                }
                else{

                    int state = response.code();
                    Logger.i("DownloadResultFeedbackRunnable","DownloadResultFeedbackRunnable response state is "+state);
                    if (state == 200) {
                        try{
                            Logger.i("DownloadResultFeedbackRunnable","download result feedback success!");
                            // The key is removed before parsing, so a parse failure does not
                            // restore the pending report.
                            DefaultPrefStore.getInstance().removeKey("download_result_feedback");
                            ResponseParser.parseOTADownloadFeedbackResponse(response.body());
                        }catch (Exception e){
                            Logger.d("DownloadResultFeedbackRunnable","error occur while parsing download result response");
                        }
                    } else {
                        Logger.error("DownloadResultFeedbackRunnable","response return error.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (response != null){
                response.close();
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                // The field is cleared so that a later run on this instance acquires a fresh lock.
                wakeLock = null;
            }
        }
    }
}
