/*
 * Fetches the current recruit promotion and, when its id differs from the one last shown, saves
 * its id, title, content and end time in RecruitPrefStore. The body is parsed inline into a result
 * of 1 or 0. On 1, a notify flag and a downloaded status are set only when
 * ServerConfig.showAppointmentEntry is on and the promotion is active. It uses a 20-second partial
 * wake lock, sends only after setup, serializes the call on OTAApplication.sRequestLock and posts
 * to no Handler.
 */
package ota.query;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.download.StringBuildHelper;
import app.ota.core.ServerConfig;
import app.prefs.PrefManager;
import app.prefs.RecruitPrefStore;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.OTAApplication;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import ota.util.LogMessageBuilder;
import ota.util.Logger;

/**
 * 招募信息请求
 */
public final class CheckRecruitPromoteRunnable implements Runnable {
    private Context mContext;

    public CheckRecruitPromoteRunnable(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ota:CheckRecruitPromoteRunnable");
        // 20 * 1000 ms caps the lock at 20 seconds even if a release were missed.
        mWakeLock.acquire(20 * 1000L);
        Response response = null;
        try {
            // Building the request inside the try lets its exceptions share the network failure
            // path, which releases the lock and returns.
            Request request = RequestBuilder.buildCheckRecruitPromoteRq(mContext);
            boolean isSetupCompleted = 1 == Settings.Secure.getInt(mContext.getContentResolver(), "user_setup_complete", 0);
            if (isSetupCompleted) {
                OkHttpClient okHttpClient = OTAApplication.getOkHttpClient();
                synchronized (OTAApplication.sRequestLock) {
                    response = okHttpClient.newCall(request).execute();
                }
            }
        } catch (Exception e) {
            Logger.errorWithTag("CheckRecruitPromoteRunnable", "" + e);
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            return;
        }

        if (response == null) {
            Logger.infoWithTag("CheckRecruitPromoteRunnable", "HttpResponse response is null");
        } else {
            ResponseBody entity = response.body();
            int returnCode = response.code();
            StringBuildHelper.logIntWithTag("QueryOTAHttpTask response state is ", returnCode, "CheckRecruitPromoteRunnable");

            if (returnCode != 200) {
                Logger.debugWithTag("CheckRecruitPromoteRunnable", "Httpresponse return error.");
            } else {
                // parse the recruit promote response: 1 when a new recruit promote was stored, else 0
                int result;
                if (entity == null) {
                    Logger.errorWithTag("ResponseParser", "parseRecruitPromoteResponse, HttpResponse is null.");
                    result = 0;
                } else {
                    try {
                        // string() reads and consumes the whole body; it cannot be read a second
                        // time.
                        String body = entity.string();
                        if (TextUtils.isEmpty(body)) {
                            Logger.errorWithTag("ResponseParser", "parseRecruitPromoteResponse, body is null.");
                            result = 0;
                        } else {
                            Logger.debugWithTag("ResponseParser", "parseRecruitPromoteResponse entity = " + body);
                            JSONObject json = new JSONObject(body);
                            // This responseCode lives inside the JSON and is separate from the
                            // HTTP status checked above; only 200 here goes on.
                            if (json.optInt("responseCode") == 200) {
                                JSONObject bodyJson = json.optJSONObject("body");
                                if (bodyJson != null) {
                                    // optString never returns null, so the equalsIgnoreCase below
                                    // cannot throw for a missing key.
                                    String recruitAid = bodyJson.optString("recruitAid");
                                    int state = OtaCommonUtil.sState;
                                    // Case is ignored: with last_show holding r1, a reply of R1
                                    // gives 0, while r2 saves all four fields and gives 1. This
                                    // runnable never writes last_show, so the same id keeps
                                    // yielding 1 until that key matches.
                                    if (!recruitAid.equalsIgnoreCase(RecruitPrefStore.getInstance().getStringOrDefault("recruit_promote_recruitaid_last_show", ""))) {
                                        String noticeTitle = bodyJson.optString("noticeTitle");
                                        String noticeContent = bodyJson.optString("noticeContent");
                                        // optLong yields 0 when recruitEndTime is missing or not
                                        // numeric.
                                        long recruitEndTime = bodyJson.optLong("recruitEndTime");
                                        RecruitPrefStore.getInstance().putString("recruit_promote_recruitaid", recruitAid);
                                        RecruitPrefStore.getInstance().putString("recruit_promote_noticetitle", noticeTitle);
                                        RecruitPrefStore.getInstance().putString("recruit_promote_noticecontent", noticeContent);
                                        RecruitPrefStore.getInstance().putLong("recruit_promote_recruitendtime", recruitEndTime);
                                        result = 1;
                                    } else {
                                        Logger.debugWithTag("ResponseParser", "is same recruit promote , return");
                                        result = 0;
                                    }
                                } else {
                                    result = 0;
                                }
                            } else {
                                // getString throws when errMsg is absent; the catch below then
                                // still yields 0.
                                Logger.debugWithTag("ResponseParser",
                                        "parseRecruitPromoteResponse errorStr = " + json.getString("errMsg"));
                                result = 0;
                            }
                        }
                    } catch (Exception e) {
                        // Any I/O or JSON failure while reading is logged and treated as no
                        // update.
                        Logger.debugWithTag("ResponseParser", "parseRecruitPromoteResponse error occur when parsing json");
                        e.printStackTrace();
                        result = 0;
                    }
                }
                LogMessageBuilder.logInt("processCheckRecruitPromoteResponseCallbackData result: ", result, "CheckRecruitPromoteRunnable");
                switch (result) {
                    case 1:
                        Logger.debugWithTag("CheckRecruitPromoteRunnable", "Recruit promote has update");
                        // Both conditions are checked only after new values were stored; if either
                        // is false the values stay saved but no flag or status is set.
                        if (ServerConfig.showAppointmentEntry && OtaCommonUtil.isRecruitPromoteActive()) {
                            new PrefManager(mContext, 0).putBoolean("upgrade_testing_notify_flag", true);
                            OtaCommonUtil.setOtaDownloadedStatus(1, mContext);
                        }
                        break;
                    case 0:
                        Logger.debugWithTag("CheckRecruitPromoteRunnable", "Recruit promote no update");
                        break;
                }
            }

            // The response is closed here, after its body was read or its status rejected.
            if (null != response) {
                response.close();
            }
        }
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
