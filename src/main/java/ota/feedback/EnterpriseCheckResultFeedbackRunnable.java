/*
 * Sends an enterprise update-check result on the calling thread under a 20-second partial wake
 * lock. The request is built either from the context alone or from a stored JSON body. Only the
 * HTTP call itself runs under OTAApplication.requestLock, so request building happens outside that
 * lock. A 200 reply removes the pending "enterprise_update_check_result_feedback" preference and
 * hands the body to the download feedback parser.
 */
package ota.feedback;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.ota.OTAApplication;

import java.io.IOException;

import ota.util.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import ota.query.RequestBuilder;
import ota.query.ResponseParser;

import app.prefs.DefaultPrefStore;

public final class EnterpriseCheckResultFeedbackRunnable implements Runnable{
    private final Context context;
    private String jsonBody;

    public EnterpriseCheckResultFeedbackRunnable(Context context) {
        this.context = context;
    }

    /**
     * An empty json string behaves the same as the context-only constructor.
     */
    public EnterpriseCheckResultFeedbackRunnable(Context context,String json) {
        this.context = context;
        this.jsonBody = json;
    }

    @Override
    public final void run() {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // A new lock is created on each run and released in the finally block, even when an
        // unchecked exception escapes.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"ota:ota_enterprise_check_feedback");
        wakeLock.acquire(20000);
        Response response = null;
        ResponseBody responseBody;
        try{
            Request request;
            if(TextUtils.isEmpty(jsonBody)){
                request = RequestBuilder.buildEnterpriseUpdateCheckResultRq(context);
            }else {
                JSONObject mJson = new JSONObject(jsonBody);
                request = RequestBuilder.buildEnterpriseUpdateCheckResultRqFromJson(context,mJson);
            }
            // Without completed setup (a missing value reads as 0), no call is made and the
            // pending preference stays.
            if(Settings.Secure.getInt(context.getContentResolver(),
                    "user_setup_complete", 0) == 1){
                OkHttpClient okHttpClient = OTAApplication.getHttpClient();
                synchronized (OTAApplication.requestLock){
                    response = okHttpClient.newCall(request).execute();
                }
                responseBody = response.body();
                int state = response.code();
                Logger.i("EnterpriseCheckResultFeedbackRunnable","QueryOTAHttpTask response state is "+state);
                if(state == 200){
                    Logger.i("EnterpriseCheckResultFeedbackRunnable","check result feedback success!");
                    // The key is removed before parsing, so the pending report is cleared even if
                    // parsing throws.
                    DefaultPrefStore.getInstance().removeKey("enterprise_update_check_result_feedback");
                    ResponseParser.parseOTADownloadFeedbackResponse(responseBody);
                }else{
                    Logger.error("EnterpriseCheckResultFeedbackRunnable","response return error.");
                }
            }else {
                Logger.i("EnterpriseCheckResultFeedbackRunnable", "No permission to access the network");
            }
        }catch (IOException | JSONException e){
            // Only I/O and JSON errors are caught here. Other exceptions propagate after the
            // finally block has closed the response and released the wake lock.
            Logger.error("EnterpriseCheckResultFeedbackRunnable", "" + e);
        }finally {
            if(response != null){
                response.close();
            }
            if(wakeLock.isHeld()){
                wakeLock.release();
            }
        }
    }
}
