/*
 * Sends one check-down request to the OTA server on the calling thread and reports the outcome to
 * a Handler. It holds a 20-second partial wake lock, sends only after device setup is complete,
 * serializes the HTTP call on OTAApplication.sRequestLock and parses the body with ResponseParser.
 * On result "0" it reports per-opex outcomes gathered by OpexResultConsumer; on "1" it deletes all
 * OTA data and refreshes card and settings. Each message goes through sendResultMessage and so
 * carries the same Bundle.
 */
package ota.query;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.ArrayMap;

import app.download.StringBuildHelper;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.OTAApplication;
import com.oplus.ota.opex.OpexPackageHelper;

import ota.util.Logger;
import ota.report.OtaReporter;
import app.prefs.DefaultPrefStore;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class CheckNewVersionDownRunnable implements Runnable {
    private Context mContext;
    private Handler mHandler;
    private int mCheckDownType;
    private Boolean isNightInstall;

    /**
     * checkDownType and isNightInstall play no part in the request; they are only echoed back in
     * the Bundle of each result message.
     */
    public CheckNewVersionDownRunnable(Context context, Handler handler, int checkDownType, boolean isNightInstall) {
        mContext = context;
        mHandler = handler;
        mCheckDownType = checkDownType;
        this.isNightInstall = isNightInstall;
    }

    /**
     * A new Message is built per call; the Bundle keys are checkDownType and is_night_install, and
     * isNightInstall is unboxed into it.
     */
    private void sendResultMessage(int what) {
        Message resultMessage = new Message();
        resultMessage.what = what;
        Bundle bundle = new Bundle();
        bundle.putInt("checkDownType", mCheckDownType);
        bundle.putBoolean("is_night_install", isNightInstall);
        resultMessage.setData(bundle);
        mHandler.sendMessage(resultMessage);
    }

    @Override
    public void run() {
        // keep the CPU awake while the request runs
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ota:ota_root_feedback");
        // 20 * 1000 ms gives a 20-second timeout, after which the lock lapses on its own; each
        // exit path below also releases it explicitly if still held.
        mWakeLock.acquire(20 * 1000L);
        // When no request can be built, nothing is sent and no result message is posted, so the
        // Handler hears nothing from this run.
        Request request = RequestBuilder.buildCheckNewVersionDownRq(mContext);
        if (request == null) {
            Logger.errorWithTag("CheckNewVersionDownRunnable", "CheckNewVersionDownRunnable request is null");
        } else {
            Response response = null;
            try {
                // The setting defaults to 0 when unset; while setup is incomplete no call is made,
                // response stays null and 10005 is posted below.
                boolean isSetupCompleted = 1 == Settings.Secure.getInt(mContext.getContentResolver(), "user_setup_complete", 0);
                if (isSetupCompleted) {
                    OkHttpClient okHttpClient = OTAApplication.getOkHttpClient();
                    // Only one request at a time can hold this shared lock, and execute blocks
                    // this thread until the reply or a failure.
                    synchronized (OTAApplication.sRequestLock) {
                        response = okHttpClient.newCall(request).execute();
                    }
                }
            } catch (Exception e) {
                // Any exception while sending posts 10005 and returns early, which is why the wake
                // lock is released here as well.
                Logger.errorWithTag("CheckNewVersionDownRunnable", "" + e);
                sendResultMessage(10005);
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                return;
            }

            if (response == null) {
                Logger.infoWithTag("CheckNewVersionDownRunnable", "HttpResponse response is null");
                sendResultMessage(10005);
            } else {
                ResponseBody entity = response.body();
                int returnCode = response.code();
                StringBuildHelper.logIntWithTag("QueryOTAHttpTask response state is ", returnCode, "CheckNewVersionDownRunnable");

                // Any status other than 200 is treated as failure and posted with the same 10005
                // code.
                if (returnCode != 200) {
                    Logger.errorWithTag("CheckNewVersionDownRunnable", "response return error.");
                    sendResultMessage(10005);
                } else {
                    CheckDownResult parseResult = ResponseParser.parseCheckNewVersionDownResponse(entity);
                    Logger.debugWithTag("CheckNewVersionDownRunnable", "process call back result: " + parseResult);
                    // A result string other than "0" or "1" matches no case, so no message is
                    // posted for it.
                    switch (parseResult.getOtaCheckDownResult()) {
                        case "0":
                            OtaReporter.reportCheckDownResult(mContext, 1, 0);
                            HashMap<String, String> opexCheckDownResultMap = parseResult.getOpexCheckDownResult();
                            ArrayMap<String, String> opexInfoMap = new ArrayMap<>();
                            ArrayList<OpexPackageHelper.CheckDownResult> results = new ArrayList<>();
                            // The consumer appends one CheckDownResult per opex id to results and
                            // clears local data for ids that need it; the list's toString is then
                            // reported.
                            opexCheckDownResultMap.forEach(new OpexResultConsumer(results));
                            opexInfoMap.put("opex_check_down_result_list", results.toString());
                            OtaReporter.reportOpexCheckDownInfo(mContext, opexInfoMap);
                            // Result "0" ends with the same code as the failure paths, so the what
                            // code alone does not tell them apart.
                            sendResultMessage(10005);
                            break;
                        case "1":
                            //清除下载数据
                            Logger.debugWithTag("CheckNewVersionDownRunnable", "new version has down, clear the data!");
                            OtaReporter.reportCheckDownResult(mContext, 0, 0);
                            // 10004 is posted only after deletion, refresh and the
                            // clearDown_clean_data flag, so these steps are done before the
                            // Handler is told.
                            OtaCommonUtil.updateOtaCard(-1, mContext);
                            OtaCommonUtil.cancelDelayNotifyReboot(mContext);
                            OtaCommonUtil.deleteAllOtaData(mContext, true);
                            OtaCommonUtil.refreshCardAndSettings(mContext);
                            DefaultPrefStore.getInstance().putBoolean("clearDown_clean_data", true);
                            sendResultMessage(10004);
                            break;
                    }
                }
            }
            // Closing the response frees its connection on every path that got one.
            if (null != response) {
                response.close();
            }
        }
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

}
