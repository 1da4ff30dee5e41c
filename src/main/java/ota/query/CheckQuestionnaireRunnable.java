/*
 * Sends one questionnaire request after device setup and turns the reply into a Handler message.
 * It holds a 20-second partial wake lock and serializes the call on OTAApplication.sRequestLock. A
 * 200 reply is parsed into an int by ResponseParser: 1 posts 10009, 0 posts 10010. No other
 * outcome, failures included, posts anything.
 */
package ota.query;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;

import app.download.StringBuildHelper;
import com.oplus.ota.OTAApplication;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import ota.util.LogMessageBuilder;
import ota.util.Logger;

public final class CheckQuestionnaireRunnable implements Runnable {
    private Context mContext;
    private Handler mHandler;

    public CheckQuestionnaireRunnable(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    public void run() {
        // keep the CPU awake while the request runs
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ota:ota_root_feedback");
        mWakeLock.acquire(20 * 1000L);
        Response response = null;
        try {
            // Building the request sits inside the try, so an exception there is logged and the
            // run ends with the lock released.
            Request request = RequestBuilder.buildCheckQuestionnaireRq(mContext);
            // The setting defaults to 0 when unset; until setup completes response stays null and
            // only an info log is written.
            boolean isSetupCompleted = 1 == Settings.Secure.getInt(mContext.getContentResolver(), "user_setup_complete", 0);
            if (isSetupCompleted) {
                OkHttpClient okHttpClient = OTAApplication.getOkHttpClient();
                synchronized (OTAApplication.sRequestLock) {
                    response = okHttpClient.newCall(request).execute();
                }
            }
        } catch (Exception e) {
            Logger.errorWithTag("CheckQuestionnaireRunnable", "" + e);
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            return;
        }

        if (response == null) {
            Logger.infoWithTag("CheckQuestionnaireRunnable", "HttpResponse response is null");
        } else {
            ResponseBody entity = response.body();
            int returnCode = response.code();
            StringBuildHelper.logIntWithTag("QueryOTAHttpTask response state is ", returnCode, "CheckQuestionnaireRunnable");
            // Statuses not listed, such as 400 or 301, match no case and are ignored without a log
            // line.
            switch (returnCode) {
                case 200:
                    int questionnaireResult = ResponseParser.parseQuestionnaireResponse(entity);
                    LogMessageBuilder.logInt("processCheckQuestionnaireCallbackData result: ", questionnaireResult, "CheckQuestionnaireRunnable");

                    // A parsed value other than 1 or 0 sends nothing.
                    switch (questionnaireResult) {
                        case 1:
                            //add questionnaire alarm
                            Logger.debugWithTag("CheckQuestionnaireRunnable", "questionnaireEnable is on , add questionnaire alarm!");
                            // These messages carry only a what code and no Bundle.
                            Message msgQuestionnaire = new Message();
                            msgQuestionnaire.what = 10009;
                            mHandler.sendMessage(msgQuestionnaire);
                            break;
                        case 0:
                            //cancel questionnaire alarm
                            Logger.debugWithTag("CheckQuestionnaireRunnable", "questionnaireEnable is off , clear questionnaire alarm!");
                            Message cancelMsg = new Message();
                            cancelMsg.what = 10010;
                            mHandler.sendMessage(cancelMsg);
                            break;
                    }
                    break;
                case 204:
                case 304:
                case 403:
                case 404:
                    // These statuses and the 5xx group below differ only in log text; neither
                    // notifies the Handler.
                    Logger.errorWithTag("CheckQuestionnaireRunnable", "response no content.");
                    break;
                case 500:
                case 501:
                case 502:
                case 503:
                case 504:
                    Logger.errorWithTag("CheckQuestionnaireRunnable", "response return error.");
                    break;
            }
        }

        // Closed after the switch, so in the 200 case ResponseParser has already read the body.
        if (null != response) {
            response.close();
        }

        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
