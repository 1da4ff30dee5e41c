/*
 * Asks the server for the device's recruit status and reports it as upgrade-card data only when it
 * differs from what was last stored. run holds a partial wake lock for up to 20 seconds and sends
 * the request through the shared okhttp client under OTAApplication.syncLock once device setup is
 * complete. It then parses a 200 reply, updates the persisted recruit_aid and recruit_status keys,
 * and maps the status to OtaCommonUtil.reportUpgradeCardData calls.
 */
package ota.query;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import app.download.StringBuildHelper;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.OTAApplication;
import ota.util.Logger;
import app.prefs.PersistentPrefStore;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class QueryRecruitCardRunnable implements Runnable {
    private static final String TAG = "QueryRecruitCardInfoRunnable";
    private Context context;

    public QueryRecruitCardRunnable(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        Logger.debug(TAG, "QueryRecruitCardInfoRunnable start");
        PowerManager pm = (PowerManager) this.context.getSystemService("power");
        PowerManager.WakeLock wl = pm.newWakeLock(1, "ota:QueryRecruitCardInfoRunnable");
        wl.acquire(20000L);
        Response response = null;
        try {
            Request request = RequestBuilder.buildRecruitTypeRq(this.context);
            // Before setup completes no call is made; response stays null and only a log line
            // follows.
            if (Settings.Secure.getInt(this.context.getContentResolver(), "user_setup_complete", 0) == 1) {
                OkHttpClient mHttpClient = OTAApplication.getHttpClient();
                // Only the call itself holds syncLock; parsing and reporting run without it.
                synchronized (OTAApplication.syncLock) {
                    response = mHttpClient.newCall(request).execute();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "" + e);
            if (wl.isHeld()) {
                wl.release();
            }
            return;
        }
        if (response == null) {
            Logger.info(TAG, "HttpResponse response is null");
        } else {
            ResponseBody entity = response.body();
            int statusCode = response.code();
            StringBuildHelper.logWithValue("QueryOTAHttpTask response state is ", statusCode, TAG);
            switch (statusCode) {
                case 200:
                    Logger.debug("ResponseParser", "parseUpgradeRecruitTypeResponse start");
                    String result = "";
                    if (entity == null) {
                        Logger.error("ResponseParser", "parseUpgradeRecruitTypeResponse, HttpResponse is null.");
                    } else {
                        try {
                            String strResult = entity.string();
                            Logger.debug("ResponseParser", "parseUpgradeRecruitTypeResponse strResult=" + strResult);
                            JSONObject responseObject = new JSONObject(strResult);
                            int resultCode = responseObject.optInt("responseCode");
                            Logger.debug("ResponseParser", "resultCode = " + resultCode);
                            // The JSON responseCode must also be 200, on top of the HTTP status;
                            // an empty body object {} stores and reports nothing.
                            if (resultCode == 200) {
                                String body = responseObject.optString("body");
                                if (!body.equals("{}")) {
                                    JSONObject bodyObject = new JSONObject(body);
                                    String lastRecruitAid = PersistentPrefStore.getInstance().getString("recruit_aid");
                                    String lastRecruitStatus = PersistentPrefStore.getInstance().getString("recruit_status");
                                    String recruitAid = bodyObject.optString("recruitAid");
                                    String appointment = bodyObject.optString("appointment");
                                    // appointment holds JSON text, so it is parsed a second time
                                    // to read status.
                                    String status = new JSONObject(appointment).optString("status");
                                    Logger.debug("ResponseParser",
                                            "recruitAid = " + recruitAid + " lastRecordRecruitAid = " + lastRecruitAid
                                            + " lastRecordRecruitstatus = " + lastRecruitStatus);
                                    // Only a changed recruit state is stored and reported
                                    if (!lastRecruitAid.equals(recruitAid) || !lastRecruitStatus.equals(status)) {
                                        result = status;
                                        PersistentPrefStore.getInstance().writeValue("recruit_aid", recruitAid);
                                        PersistentPrefStore.getInstance().writeValue("recruit_status", status);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse error leaves result empty, so the switch below reports
                            // nothing.
                            Logger.error("ResponseParser", "error occur while parsing recruit response");
                        }
                    }
                    Logger.debug(TAG, "processQueryRecruitCardResponseCallbackData result: " + result);
                    // reject reports (0, 2) under recruit_card_tag; pass reports (0, 1) there plus
                    // (1, 12) under FZTJ0002; not_appointment reports (1, 11) under FZTJ0001; an
                    // unchanged state leaves result empty, and that or any other status reports
                    // nothing.
                    switch (result) {
                        case "reject":
                            OtaCommonUtil.reportUpgradeCardData(this.context, "recruit_card_tag", 0, 2);
                            break;
                        case "pass":
                            OtaCommonUtil.reportUpgradeCardData(this.context, "recruit_card_tag", 0, 1);
                            OtaCommonUtil.reportUpgradeCardData(this.context, "FZTJ0002", 1, 12);
                            break;
                        case "not_appointment":
                            OtaCommonUtil.reportUpgradeCardData(this.context, "FZTJ0001", 1, 11);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    Logger.debug(TAG, "Httpresponse return error.");
                    break;
            }
        }
        // The response is closed before the wake lock is released.
        if (response != null) {
            response.close();
        }
        if (wl.isHeld()) {
            wl.release();
        }
    }
}
