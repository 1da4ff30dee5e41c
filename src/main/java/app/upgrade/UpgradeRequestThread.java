/*
 * Asks the upgrade server for an enterprise OTA package on a background thread and reports each
 * outcome to a Handler as an integer message code. run builds a GET request from the base URL
 * stored by the constructor plus the upgrade code, build, language and device values, then reads
 * the JSON reply. For code 10200 it compares the offered package with the stored download record,
 * either replacing that record or refreshing only its privacy policy. After dispatching a parsed
 * 200 reply, run passes it to checkCycle, which stores round, offset and strategy version and
 * schedules a cycle job. That stored strategy version is sent back on the next query.
 */
package app.upgrade;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;

import app.enterprise.db.EnterpriseDbUtil;
import app.ota.core.ServerConfig;
import app.prefs.SharedPrefsStore;

import com.oplus.common.OtaCommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import ota.enterprise.EnterpriseOtaStrategy;
import ota.enterprise.EnterprisePrefs;
import ota.enterprise.OtaFileManager;

import ota.util.DeviceInfo;
import ota.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeRequestThread extends Thread {
    
    /*
     * Constant
     */
    private static final String TAG = "NetworkRequestRunnable";

    
    /*
     * Variable
     */
    private String upgradeUrl;

    
    /**
     * The context serves preference, database, language and openId lookups, the handler receives
     * every result as a message, and upgradeCode is the first query parameter.
     */
    private Context context;
    private Handler handler;
    private String upgradeCode;
    
    
    /*
     * Constructor
     */
    public UpgradeRequestThread(Context context, Handler handler, String upgradeCode) {
        this.context = context;
        this.handler = handler;
        this.upgradeCode = upgradeCode;
        // The URL ends with "?" so run can append "upgradeCode=" directly; ServerConfig.baseUrl is
        // read once here, so a later change to it does not affect a thread already constructed.
        this.upgradeUrl = new StringBuilder().append(ServerConfig.baseUrl).append("/upgrade/getResource?").toString();
    }
    
    
    /*
     * Method
     */
    
    private void checkCycle(JSONObject json) {
        Context context = this.context;
        try {
            // Any failure in this block, such as an error reply without a "data" object or a
            // missing round, offset or strategyVersion key, reaches the outer catch and is only
            // logged, so run continues normally.
            JSONObject dataJson = json.getJSONObject("data");
            JSONObject cycle = null;

            try {
                 // The decentralize value is JSON held as a string; when it is absent optString
                 // yields an empty string, parsing fails, and the method logs and returns without
                 // touching stored values.
                 cycle = new JSONObject(dataJson.optString("decentralize"));
            } catch (Exception e) {
                Logger.d(TAG, "no cycle date : " + e.getMessage());
                return;
            }
            String string = cycle.getString("strategyVersion");
            int round = cycle.getInt("round");
            int offset = cycle.getInt("offset");
            // Example: round 2 with offset 3600 passes and is stored; offset 86400, a negative
            // offset or round 0 throws, which the outer catch logs, leaving the earlier stored
            // values in place.
            if (offset < 86400 && offset >= 0 && round > 0) {
                SharedPrefsStore prefs = new EnterprisePrefs(context);
                prefs.putInt2(round, "check_cycle_round");
                prefs.putInt2(offset, "check_cycle_offset");
                prefs.writeValue("check_cycle_stregy_version", string);
                // Preferences are written before the job is scheduled, and the strategy version
                // stored here is what run sends as strategyVersion on the next query.
                EnterpriseOtaStrategy.scheduleCheckCycleJob(context);
            } else {
                throw new IllegalArgumentException("server checkCycle date abnormal, offset : " + offset + ", round : " + round);
            }
        } catch (Exception e) {
            Logger.d(TAG, "check cycle date exception : " + e.getMessage());
        }
    }
    
    private void sendUpgradeResult(int what, JSONObject dataJson) {
        Message obtainMessage = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        // Only a pushFlag of exactly 1 sets isPush; a missing flag defaults to 0, so it and any
        // other value give false, and a missing companyName becomes an empty string.
        int pushFlag = dataJson.optInt("pushFlag", 0);
        boolean isPush = (1 == pushFlag);
        String companyName = dataJson.optString("companyName", "");
        bundle.putBoolean("isPush", isPush);
        bundle.putString("companyName", companyName);
        obtainMessage.setData(bundle);
        handler.sendMessage(obtainMessage);
    }
    
    
    /**
     * Each parsed reply, non-200 status and checked exception ends with one handler message; any
     * other throwable skips those catch blocks, gets the same cleanup and is rethrown.
     */
    @Override
    public final void run() {
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        JSONObject json;
        int code;
        int responseCode;

        Handler handler = this.handler;
        try {
            Logger.d(TAG, "Starting query...");
            String urlString = this.upgradeUrl;
            String upgradeCode = this.upgradeCode;

            try {
                String buildVersionOta = SystemProperties.get("ro.build.custom.version.ota");
                // strategyVersion comes from the preference that checkCycle wrote after the
                // previous reply, so the first query carries whatever that key held before any
                // cycle data arrived.
                String queryUrl = urlString + "upgradeCode=" + upgradeCode + "&version=" + buildVersionOta
                        + "&language=" + OtaCommonUtil.getLanguageTag(this.context)
                        + "&newLanguage=" + OtaCommonUtil.getSystemLanguageTag()
                        + "&strategyVersion=" + new EnterprisePrefs(this.context).getString("check_cycle_stregy_version");
                Logger.d(TAG, "urlString = " + queryUrl);
                // The logged URL stops before openId, which is appended only to the URL actually
                // opened and is also sent as a request header.
                URL url = new URL(queryUrl + "&openId=" + DeviceInfo.getOpenId(this.context));

                httpURLConnection = (HttpURLConnection) url.openConnection();
                // With redirects off, a 3xx status other than 304 reaches the default branch and
                // sends 114; connect and read each time out after 3000 ms.
                httpURLConnection.setInstanceFollowRedirects(false);
                httpURLConnection.setConnectTimeout(3000);
                httpURLConnection.setReadTimeout(3000);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                httpURLConnection.setRequestProperty("Charset", "UTF-8");
                httpURLConnection.setRequestProperty("model", DeviceInfo.getModel());
                httpURLConnection.setRequestProperty("otaVersion", DeviceInfo.getOtaVersion());
                httpURLConnection.setRequestProperty("romVersion", DeviceInfo.getRomVersion());
                httpURLConnection.setRequestProperty("colorOSVersion", DeviceInfo.getColorOsVersion());
                httpURLConnection.setRequestProperty("androidVersion", Build.VERSION.RELEASE);
                httpURLConnection.setRequestProperty("openId", DeviceInfo.getOpenId(this.context));

                httpURLConnection.connect();
                responseCode = httpURLConnection.getResponseCode();
                Logger.d(TAG, "responseCode = " + responseCode);
                // Only a 200 body is read and parsed; every other status, whichever group it falls
                // in, sends 114.
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK: {
                        inputStream = httpURLConnection.getInputStream();
                        byte[] bArr = new byte[1024];
                        ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream();
                        while (true) {
                            int read = inputStream.read(bArr);
                            // read returns -1 at end of stream; the loop also stops on a
                            // zero-length read.
                            if (read <= 0) {
                                break;
                            }
                            // The raw bytes are collected first and decoded as UTF-8 once the
                            // whole body has been read.
                            bodyBytes.write(bArr, 0, read);
                        }
                        String body = bodyBytes.toString("UTF-8");
                        // The connection is disconnected here after the body is read, and the
                        // cleanup at the end of run disconnects it again and closes the stream.
                        httpURLConnection.disconnect();
                        Logger.logFull(TAG, body);
                        json = new JSONObject(body);
                        code = json.optInt("code");
                        // Besides 10200, 10204 sends 103, 10400 and 10401 send 115, 10501 sends
                        // 114, and any unlisted code sends 115.
                        switch (code) {
                            case 10200:
                                // getJSONObject throws when "data" is missing or not an object,
                                // which the JSONException catch turns into 103 and which also
                                // skips checkCycle; an empty "{}" object sends 103 below.
                                JSONObject dataJson = json.getJSONObject("data");
                                if (dataJson != null && dataJson.length() != 0) {
                                    String downloadUrl = EnterpriseDbUtil.getDownloadUrl(this.context);
                                    String packageUrl = dataJson.optString("packageUrl", "");
                                    long packageSize = EnterpriseDbUtil.getPackageSize(this.context);
                                    long packageSize2 = dataJson.optLong("packageSize", 0L);
                                    String privacyPolicy = dataJson.optString("privacyPolicy", "");
                                    int otaState = EnterpriseDbUtil.getOtaState(this.context);
                                    // Example: with otaState 1, a stored URL equal to packageUrl
                                    // and equal sizes, the last branch sends 104; a different
                                    // size, a different URL, or otaState -1 or 0 saves a new
                                    // record and sends 102.
                                    if (TextUtils.isEmpty(packageUrl)) {
                                        handler.sendEmptyMessage(103);
                                    } else if (otaState == -1 || otaState == 0 || !(downloadUrl.equals(packageUrl) && packageSize == packageSize2)) {
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("orderName", dataJson.optString("orderName", ""));
                                        contentValues.put("createTime", dataJson.optString("createTime", ""));
                                        contentValues.put("packageSize", Long.valueOf(dataJson.optLong("packageSize", 0L)));
                                        contentValues.put("rollbackAble", Integer.valueOf(dataJson.optBoolean("rollbackAble", false) ? 1 : 0));
                                        contentValues.put("packageUrl", dataJson.optString("packageUrl", ""));
                                        contentValues.put("packageMd5", dataJson.optString("packageMd5", ""));
                                        contentValues.put("updateString", dataJson.optString("upgradeString", ""));
                                        contentValues.put("privicyPolicy", privacyPolicy);
                                        contentValues.put("version", dataJson.optString("version", ""));
                                        contentValues.put("localPkgPath", OtaFileManager.getDownloadDir());
                                        contentValues.put("otaState", Integer.valueOf(1));
                                        // The server's upgradeType goes to preferences, not the
                                        // database row, defaulting to 0 when absent.
                                        new EnterprisePrefs(this.context).putInt2(dataJson.optInt("upgradeType", 0), "server_upgrade_type");
                                        // clearData runs before saveQueryInfo, so nothing it
                                        // removes can include the record written next; the new row
                                        // always starts with otaState 1.
                                        EnterpriseDbUtil.clearData(this.context);
                                        EnterpriseDbUtil.saveQueryInfo(this.context, contentValues);
                                        sendUpgradeResult(102, dataJson);
                                    } else {
                                        // When the package is unchanged, only the privacy policy
                                        // is refreshed, and it is written only if it differs from
                                        // the stored one.
                                        if (!privacyPolicy.equals(EnterpriseDbUtil.getPrivicyPolicy(this.context))) {
                                            EnterpriseDbUtil.setPrivicyPolicy(this.context, privacyPolicy);
                                        }
                                        sendUpgradeResult(104, dataJson);
                                    }
                                } else {
                                    handler.sendEmptyMessage(103);
                                }
                                break;
                            case 10204:
                                handler.sendEmptyMessage(103);
                                break;
                            case 10400:
                            case 10401:
                                handler.sendEmptyMessage(115);
                                break;
                            case 10501:
                                handler.sendEmptyMessage(114);
                                break;
                            default:
                                handler.sendEmptyMessage(115);
                                break;
                        }
                        // The check cycle is updated whatever the result code was
                        checkCycle(json);
                        break;
                    }
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    case HttpURLConnection.HTTP_FORBIDDEN: {
                        handler.sendEmptyMessage(114);
                        break;
                    }
                    case HttpURLConnection.HTTP_NOT_MODIFIED: {
                        handler.sendEmptyMessage(114);
                        break;
                    }
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                    case HttpURLConnection.HTTP_BAD_GATEWAY:
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT: {
                        handler.sendEmptyMessage(114);
                        break;
                    }
                    default: {
                        handler.sendEmptyMessage(114);
                        break;
                    }
                }

            } catch (MalformedURLException e) {
                // MalformedURLException is caught before IOException with the same 114 result,
                // while a JSONException from a malformed body sends 103 instead.
                handler.sendEmptyMessage(114);
                e.printStackTrace();
            } catch (IOException e2) {
                handler.sendEmptyMessage(114);
                e2.printStackTrace();
            } catch (JSONException e3) {
                handler.sendEmptyMessage(103);
                e3.printStackTrace();
            }
        } catch (Throwable th) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
        
        // Normal exits and handled exceptions reach this cleanup; inputStream is null unless a 200
        // body was opened.
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e5) {
                e5.printStackTrace();
            }
        }
    }
    
    
}
