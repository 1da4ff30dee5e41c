/*
 * Fetches recruitment entries in the background and stores one chosen entry for an outer group of
 * recruit types and one for an inner group. run holds a partial wake lock and sends the request
 * only after device setup is complete, under the shared HTTP lock, then parses the JSON body. Each
 * group is picked by its own pass over the same array. The chosen id, title and status of both
 * groups are passed, with the stored current version type id, to OtaCommonUtil.updateRecruitInfo.
 */
package ota.query;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.download.StringBuildHelper;
import app.prefs.PersistentPrefStore;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.OTAApplication;
import ota.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QueryRecruitInfoRunnable implements Runnable {
    private static final String TAG = "QueryRecruitInfoRunnable";
    private Context context;

    public QueryRecruitInfoRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Logger.debugWithTag(TAG, "QueryRecruitInfoRunnable start");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ota:QueryRecruitInfoRunnable");
        //20s
        wakeLock.acquire(20000);
        Response httpResponse = null;
        try {
            Request recruitRequest = RequestBuilder.buildRecruitInfoRq(context);
            //开机引导程序未完成则不发此请求
            if (Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 0) == 1) {
                OkHttpClient httpClient = OTAApplication.getHttpClient();
                // Holding the application-wide lock serializes this call with any other code that
                // synchronizes on OTAApplication.httpLock.
                synchronized (OTAApplication.httpLock) {
                    httpResponse = httpClient.newCall(recruitRequest).execute();
                }
            }
        } catch (Exception e) {
            // execute is the last step in the try, so after a failure there is no response to
            // close and only the wake lock needs releasing.
            Logger.errorWithTag(TAG, e + "");
            if (wakeLock.isHeld()) wakeLock.release();
            return;
        }
        if (httpResponse == null) {
            Logger.infoWithTag(TAG, "HttpResponse response is null");
        } else {
            ResponseBody responseBody = httpResponse.body();
            int state = httpResponse.code();
            StringBuildHelper.logInfoIntValue("QueryOTAHttpTask response state is ", state, "QueryRecruitInfoRunnable");
            // Any code other than 200 skips parsing; the response is still closed below.
            if (state != 200) {
                Logger.debugWithTag(TAG, "Httpresponse return error.");
            } else {
                //解析招募项目的feedback结果
                Logger.debugWithTag("ResponseParser", "parseUpgradeRecruitTypeResponse start");
                if (responseBody == null) {
                    Logger.errorWithTag("ResponseParser", "parseUpgradeRecruitTypeResponse, HttpResponse is null.");
                } else {
                    try {
                        // string() reads the whole body. A read or JSON error falls to the catch
                        // below, which logs a fixed message and makes no update.
                        String strResult = responseBody.string();
                        Logger.debugWithTag("ResponseParser", "parseUpgradeRecruitTypeResponse strResult=" + strResult);
                        JSONObject resultJson = new JSONObject(strResult);
                        // optInt gives 0 when responseCode is missing or not numeric, which fails
                        // the 200 check and skips the update.
                        int resultCode = resultJson.optInt("responseCode");
                        Logger.debugWithTag("ResponseParser", "resultCode = " + resultCode);
                        ArrayList<String> outerTypes = new ArrayList<>(Arrays.asList("up_outer", "unlimited",
                                "dev_outer", "beta", "taste_fresh"));
                        ArrayList<String> innerTypes = new ArrayList<>(Arrays.asList("internal_beta", "inner_log",
                                "inner_no_log", "up_inner", "up_trial"));
                        // A status in this list ends a group's search at once.
                        ArrayList<String> settledStatuses = new ArrayList<>(Arrays.asList("reviewing", "pass",
                                "reject", "trial"));
                        if (resultCode == 200) {
                            JSONArray recruitArray = resultJson.optJSONArray("body");
                            if (recruitArray == null) {
                                Logger.errorWithTag("ResponseParser",
                                        "parseUpgradeRecruitInfoResponse, jsonArray is null.");
                            } else {
                                // per group: the first entry with a settled status wins, else the latest updateTime
                                String outerTime = "";
                                String outerId = "";
                                String outerTitle = "";
                                String outerStatus = "";
                                // An entry counts only when it has both appointment and
                                // activitiesInfo objects and its recruitType is in outerTypes; all
                                // others are passed over.
                                for (int i = 0; i < recruitArray.length(); i++) {
                                    // A non-object element gives null here, so the next call
                                    // throws. The catch then drops the whole update, for both
                                    // groups.
                                    JSONObject item = recruitArray.optJSONObject(i);
                                    String recruitType = item.optString("recruitType");
                                    JSONObject appointment = item.optJSONObject("appointment");
                                    JSONObject activitiesInfo = item.optJSONObject("activitiesInfo");
                                    if (appointment != null && activitiesInfo != null && outerTypes.contains(recruitType)) {
                                        if (settledStatuses.contains(appointment.optString("status"))) {
                                            outerStatus = appointment.optString("status");
                                            outerId = activitiesInfo.optString("id");
                                            outerTitle = activitiesInfo.optString("activityTitle");
                                            break;
                                        }
                                        String updateTime = item.optString("updateTime");
                                        // The first entry that counts is always taken. A later one
                                        // replaces it only if its updateTime is greater as a
                                        // string, and equal times keep the earlier entry. Strings
                                        // compare by character, so "9" beats "10".
                                        if (TextUtils.isEmpty(outerTime) || outerTime.compareTo(updateTime) < 0) {
                                            outerStatus = appointment.optString("status");
                                            outerId = activitiesInfo.optString("id");
                                            outerTitle = activitiesInfo.optString("activityTitle");
                                            outerTime = updateTime;
                                        }
                                    }
                                }
                                // The inner pass starts again from the first element, so a break
                                // in the outer loop has no effect on it.
                                String innerTime = "";
                                String innerId = "";
                                String innerTitle = "";
                                String innerStatus = "";
                                for (int i = 0; i < recruitArray.length(); i++) {
                                    JSONObject item = recruitArray.optJSONObject(i);
                                    String recruitType = item.optString("recruitType");
                                    JSONObject appointment = item.optJSONObject("appointment");
                                    JSONObject activitiesInfo = item.optJSONObject("activitiesInfo");
                                    if (appointment != null && activitiesInfo != null && innerTypes.contains(recruitType)) {
                                        if (settledStatuses.contains(appointment.optString("status"))) {
                                            innerStatus = appointment.optString("status");
                                            innerId = activitiesInfo.optString("id");
                                            innerTitle = activitiesInfo.optString("activityTitle");
                                            break;
                                        }
                                        String updateTime = item.optString("updateTime");
                                        if (TextUtils.isEmpty(innerTime) || innerTime.compareTo(updateTime) < 0) {
                                            innerStatus = appointment.optString("status");
                                            innerId = activitiesInfo.optString("id");
                                            innerTitle = activitiesInfo.optString("activityTitle");
                                            innerTime = updateTime;
                                        }
                                    }
                                }
                                // A group with no entry that counts passes empty strings for id,
                                // title and status. The call is made only when responseCode is 200
                                // and body is an array.
                                OtaCommonUtil.updateRecruitInfo(PersistentPrefStore.getInstance().getString("curVersionTypeId"),
                                        context, outerId, outerTitle, outerStatus, innerId, innerTitle, innerStatus);
                            }
                        }
                    } catch (Exception e) {
                        Logger.errorWithTag("ResponseParser", "error occur while parsing recruit response");
                    }
                }
            }
        }
        if (httpResponse != null) {
            // Closing here covers both the non-200 path and the parsed path, after the body has
            // been read.
            httpResponse.close();
        }
        if (wakeLock.isHeld()) wakeLock.release();
    }
}
