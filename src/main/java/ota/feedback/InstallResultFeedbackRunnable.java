/*
 * Reports an install or upgrade result to the server on the calling thread, holding
 * OTAApplication.requestLock and a 20-second partial wake lock for the whole run. The request is
 * built either from a stored JSON body or from the fields given to one of the two field
 * constructors, and it is sent only after device setup is complete. Errors while building or
 * sending are logged and leave the response null. A 200 reply clears the pending
 * "install_result_feedback" key in PersistentPrefStore and hands the body to the feedback parser.
 * The response is closed and the wake lock released before requestLock is given up.
 */
package ota.feedback;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.ota.OTAApplication;

import ota.util.Logger;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import ota.query.RequestBuilder;
import ota.query.ResponseParser;

import app.prefs.PersistentPrefStore;

public final class InstallResultFeedbackRunnable implements Runnable {
    private Context context;
    private String firmwareName;
    private String targetVersion;
    private boolean isForced;
    private String sessionId;
    private String channel;
    private String region;
    private boolean isUpgrade;
    private int resultCode;
    private String errorMessage;
    private String extraInfo;
    private String jsonBody;

    /**
     * Forced variant, where isForced is true and session, channel, region and extra info stay
     * null.
     */
    public InstallResultFeedbackRunnable(Context contextp, String fName, String tVersion, boolean isUpgrade, int resultCode, String errorMessage) {
        this.context = contextp;
        this.firmwareName = fName;
        this.targetVersion = tVersion;
        this.isUpgrade = isUpgrade;
        this.resultCode = resultCode;
        this.errorMessage = errorMessage;
        this.isForced = true;
    }

    /**
     * Non-forced variant that also carries session, channel, region and extra info.
     */
    public InstallResultFeedbackRunnable(Context contextp, String fName, String tVersion, boolean isUpgrade, int resultCode, String errorMessage, String sessionId, String channel, String region, String extraInfo) {
        this.context = contextp;
        this.firmwareName = fName;
        this.targetVersion = tVersion;
        this.isUpgrade = isUpgrade;
        this.resultCode = resultCode;
        this.errorMessage = errorMessage;
        this.isForced = false;
        this.sessionId = sessionId;
        this.channel = channel;
        this.region = region;
        this.extraInfo = extraInfo;
    }

    /**
     * JSON variant. If json is empty, run uses the field path instead, with null strings, false
     * flags and result code 0.
     */
    public InstallResultFeedbackRunnable(Context context,String json){
        this.context = context;
        this.jsonBody = json;
    }

    @Override
    public void run() {
        synchronized (OTAApplication.requestLock) {
            Response response = null;
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "ota:InstallResultFeedbackRunnable");
            // The lock times out after 20000 ms, so the device can sleep even if the call hangs.
            wakeLock.acquire(20000);

            try {
                Request request;
                if (!TextUtils.isEmpty(jsonBody)) {
                    JSONObject json = new JSONObject(jsonBody);
                    request = RequestBuilder.buildOtaInstallResultRqFromJson(context, json);
                } else {
                    request = RequestBuilder.buildOtaInstallResultRq(context,
                            this.firmwareName, this.targetVersion,
                            this.isUpgrade, this.resultCode, this.errorMessage,
                            this.isForced, this.sessionId, this.channel,
                            this.region, this.extraInfo);
                }
                // This early return releases the wake lock itself because the cleanup at the end
                // of run is skipped.
                if (request == null) {
                    Logger.i("InstallResultFeedbackRunnable", "InstallResultFeedbackRunnableResultFeedbackRunnable request is null");
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    return;
                }
                if (Settings.Secure.getInt(context.getContentResolver(),
                        "user_setup_complete", 0) == 1) {
                    response = OTAApplication.getHttpClient().newCall(request).execute();
                }
            } catch (Exception e) {
                // Any exception here, including a JSON parse error, is only logged. The response
                // stays null and the null branch below reports it.
                Logger.error("InstallResultFeedbackRunnable", "" + e);
            }

            if (response == null) {
                Logger.i("InstallResultFeedbackRunnable", "ResultFeedbackRunnable HttpResponse responseBody is null");
            } else {
                int state = response.code();
                Logger.i("InstallResultFeedbackRunnable", "ResultFeedbackRunnable response state is " + state);
                if (state == 200) {
                    try{
                        Logger.i("InstallResultFeedbackRunnable", "upgrade result feedback success!");
                        // The key is removed before parsing, so a body the parser rejects still
                        // clears the pending report.
                        PersistentPrefStore.getInstance().removeKey("install_result_feedback");
                        ResponseParser.parseFeedbackResponse(response.body());
                    }catch (Exception e){
                        Logger.d("InstallResultFeedbackRunnable","error occur while parsing upgrade result response");
                    }
                } else {
                    // Non-200 replies leave the stored key in place.
                    Logger.error("InstallResultFeedbackRunnable", "ResultFeedbackRunnable response return error.");
                }
            }
            if (response != null){
                response.close();
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

    }
}
