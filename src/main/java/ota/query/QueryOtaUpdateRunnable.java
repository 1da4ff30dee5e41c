/*
 * Queries the update server for a new OTA version or for release-description text, stores what the
 * reply carries, and tells the UI handler the outcome by message code. run holds a partial wake
 * lock, first writes a device-details file for recovery on devices without virtual A/B, then calls
 * handleServerResponse. handleServerResponse sends the okhttp request under
 * OTAApplication.syncLock and maps the HTTP status to a flag. A 200 reply goes to parseResponse,
 * which parses it, saves package rows through saveUpdateInfo or updateOTAUpdateResponse, reports
 * the check result and returns its own flag, which run turns into a Handler message. The tasteMode
 * and queryMode fields are shared state: run sets tasteMode before the query, and
 * handleServerResponse may overwrite queryMode.
 */
package ota.query;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import ota.strategy.OtaStrategy;
import app.ota.core.DeviceIdHelper;
import app.ota.core.ServerConfig;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.OTAApplication;
import com.oplus.ota.db.PackageListInfo;
import ota.util.DeviceInfo;
import ota.util.Logger;
import ota.report.OtaReporter;
import ota.AbUpdateUtils;
import app.sota.ShelfOtaUtils;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class QueryOtaUpdateRunnable implements Runnable {
    /**
     * Internal results of parseResponse, compared only inside it; it then maps them to different
     * flag numbers that run switches on, so QUERY_NEW_VERSION (1) leaves parseResponse as flag 2,
     * not 1.
     */
    private static final int QUERY_NEW_DESCRIPTION = 2;
    private static final int QUERY_NEW_VERSION = 1;
    private static final int QUERY_NONE = -3;
    private static final int QUERY_NONE_DESCRIPTION = -2;
    private static final int QUERY_NONE_VERSION = -1;
    /**
     * QUERY_SHELF_VERSION is both the internal-to-flag result for a shelf-OTA reply and the case
     * label in run, while QUERY_SHELF_VERSION_DISPLAY is the Handler message code sent for it.
     */
    private static final int QUERY_SHELF_VERSION = 12;
    private static final int QUERY_SHELF_VERSION_DISPLAY = 12001;
    private static final int QUERY_SPECIAL_VERSION_PART_ALL_HIDE_PACKAGE_EXIST_DISPLAY = 11202;
    private static final String TAG = "QueryOTAUpdateRunnable";
    /**
     * System property with the Android version allowed in sell mode; parseResponse compares it
     * with the stored real Android version.
     */
    private static final String UPGRADE_PROPERTY_SELL_MODEL_ANDROID_PROPERTY = "persist.sys.sellmode.android.upgrade";
    private final Context context;
    private final Handler handler;
    /**
     * Mutable because handleServerResponse replaces it with "taste" for a version query in taste
     * mode; run passes it with messages 2003, 2004 and the shelf message.
     */
    private String queryMode;
    private String requestType;
    /**
     * Read from preferences at the start of each run, because handleServerResponse and
     * parseResponse both branch on it.
     */
    private boolean tasteMode;

    /**
     * requestType must be "query_version_update" or "query_description" for a request to be built;
     * any other value yields flag 1 and, in run, no message at all.
     */
    public QueryOtaUpdateRunnable(Context context, Handler handler, String requestType, String queryMode) {
        this.context = context;
        this.handler = handler;
        this.requestType = requestType;
        this.queryMode = queryMode;
    }

    @Override
    public final void run() {
        String abog;
        PowerManager pm = (PowerManager) this.context.getSystemService("power");
        // Partial wake lock (level 1) with a 20-second timeout keeps the CPU running through the
        // network call; run releases it at the end if still held.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(1, "ota:ota_query_zip");
        wakeLock.acquire(20000L);
        // Only devices without virtual A/B get the recovery file, and it is rewritten on every
        // run.
        if (!AbUpdateUtils.isVirtualAbEnabled()) {
            // Device details written for recovery
            String recoveryId = DeviceIdHelper.getOpenId(this.context);
            String systemProperties = DeviceInfo.getProductName();
            String trackRegion = "";
            // An empty product name is written as the literal NULL instead.
            if ("".equals(systemProperties)) {
                abog = "NULL";
            } else {
                abog = systemProperties;
            }
            int carrierMark = OtaCommonUtil.DEFAULT_VALUE;
            // URI.create throws NullPointerException for a null base URL and
            // IllegalArgumentException for a malformed one; both leave the url entry empty.
            try {
                URI uri = URI.create(ServerConfig.baseUrl);
                if (uri != null) {
                    trackRegion = uri.toString();
                }
            } catch (NullPointerException | IllegalArgumentException e) {
                Logger.warn("CommonUtil", "getPostDomainForRecovery error" + e.toString());
                trackRegion = "";
            }
            String nvCarrier = DeviceInfo.getNvCarrier();
            String postUrl = DeviceInfo.getProjectNum();
            // The mkdirs result is not checked; if the directory cannot be made, FileWriter
            // throws, the exception is only printed and the query still goes ahead.
            File recoveryPathDir = new File("/data/ota_package/recovery");
            if (!recoveryPathDir.exists()) {
                recoveryPathDir.mkdirs();
            }
            File oplusFile = new File(recoveryPathDir, "file");
            Logger.debug(TAG, "write for recovery");
            Writer fout = null;
            try {
                // One key=value pair per line; operator, trackregion, uregion and part_carrier are
                // written with empty values, and the prjNum line has no trailing separator.
                fout = new FileWriter(oplusFile);
                fout.write("id=" + recoveryId + System.lineSeparator());
                fout.write("ro.product.name=" + abog + System.lineSeparator());
                fout.write("operator=" + System.lineSeparator());
                fout.write("url=" + trackRegion + System.lineSeparator());
                fout.write("trackregion=" + System.lineSeparator());
                fout.write("uregion=" + System.lineSeparator());
                fout.write("nv_carrier=" + nvCarrier + System.lineSeparator());
                fout.write("part_carrier=" + System.lineSeparator());
                fout.write("prjNum=" + postUrl);
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
        // Must be set before handleServerResponse, which reads it both to choose the query mode
        // and inside parseResponse.
        this.tasteMode = DefaultPrefStore.getInstance().getBooleanOrDefault("taste", false);
        Logger.info(TAG, "tasteMode = " + this.tasteMode);
        int flag = handleServerResponse(this.context, this.requestType);
        // In taste mode the flag is never turned into a message: the one-shot taste preference is
        // removed and run returns here, before the sleep and the explicit wake-lock release.
        if (this.tasteMode) {
            DefaultPrefStore.getInstance().removeKey("taste");
            return;
        }
        Message message;
        // Flags 1, 3, 4 and 0 come from the transport stage (no response, status 204/304/403/404,
        // status 500–504, any other status); the rest come from parseResponse. Example: a 503
        // reply gives flag 4, so a version query sends 2005 while a description query sends 2006.
        // Flag 10 has no case and falls to default.
        switch (flag) {
            // Flag 1 also covers an unknown requestType, for which neither branch sends anything.
            case 1:
                if (this.requestType.equals("query_version_update")) {
                    Logger.info(TAG, "ota update version response is null, the query response is null");
                    message = this.handler.obtainMessage(2007);
                    this.handler.sendMessage(message);
                    break;
                }
                if (this.requestType.equals("query_description")) {
                    Logger.info(TAG, "ota update description status code is not 200, is null");
                    message = this.handler.obtainMessage(2006);
                    this.handler.sendMessage(message);
                }
                break;
            // obtainQueryMessage attaches queryMode to message 2003.
            case 2:
                Logger.info(TAG, "ota has update info!!");
                message = OtaCommonUtil.obtainQueryMessage(this.handler, 2003, this.queryMode);
                this.handler.sendMessage(message);
                break;
            case 3:
                if (this.requestType.equals("query_version_update")) {
                    Logger.info(TAG, "ota update version status code is not 200, default no update");
                    message = this.handler.obtainMessage(2001);
                    this.handler.sendMessage(message);
                    break;
                }
                if (this.requestType.equals("query_description")) {
                    Logger.info(TAG, "ota update description status code is not 200, default none");
                    message = this.handler.obtainMessage(2006);
                    this.handler.sendMessage(message);
                }
                break;
            case 4:
                if (this.requestType.equals("query_version_update")) {
                    Logger.info(TAG, "ota update version status code is not 200, the server has error");
                    message = this.handler.obtainMessage(2005);
                    this.handler.sendMessage(message);
                    break;
                }
                if (this.requestType.equals("query_description")) {
                    Logger.info(TAG, "ota update description status code is not 200, bad gateway");
                    message = this.handler.obtainMessage(2006);
                    this.handler.sendMessage(message);
                }
                break;
            case 5:
                Logger.info(TAG, "ota don`t have update info!!");
                message = this.handler.obtainMessage(2001);
                this.handler.sendMessage(message);
                break;
            case 6:
                Logger.info(TAG, "ota has new update description info!!");
                message = this.handler.obtainMessage(2006);
                this.handler.sendMessage(message);
                break;
            case 8:
                Logger.info(TAG, "ota has same new version!");
                message = OtaCommonUtil.obtainQueryMessage(this.handler, 2004, this.queryMode);
                this.handler.sendMessage(message);
                break;
            case 9:
                Logger.info(TAG, "ota has none update description info!!");
                message = this.handler.obtainMessage(2006);
                this.handler.sendMessage(message);
                break;
            // Flag 11 comes from a non-shelf server resultCode of 2.
            case 11:
                Logger.info(TAG, "ota has same new version, but opex has version down, need to check down.");
                message = this.handler.obtainMessage(QUERY_SPECIAL_VERSION_PART_ALL_HIDE_PACKAGE_EXIST_DISPLAY);
                this.handler.sendMessage(message);
                break;
            // Flag 12 comes from a shelf-OTA reply whose resultCode is not 1; the handler receives
            // queryMode in the bundle under query_update_mode.
            case QUERY_SHELF_VERSION:
                Logger.info(TAG, "ota has shelfOTA version!");
                message = this.handler.obtainMessage(QUERY_SHELF_VERSION_DISPLAY);
                Bundle data = new Bundle();
                data.putString("query_update_mode", this.queryMode);
                message.setData(data);
                this.handler.sendMessage(message);
                break;
            default:
                Logger.info(TAG, "default no update");
                if (this.requestType.equals("query_version_update")) {
                    message = this.handler.obtainMessage(2001);
                    this.handler.sendMessage(message);
                    break;
                }
                if (this.requestType.equals("query_description")) {
                    message = this.handler.obtainMessage(2006);
                    this.handler.sendMessage(message);
                }
                break;
        }
        // The wake lock stays held through this 200 ms pause; an interrupt only cuts the pause
        // short before the release.
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e22) {
            e22.printStackTrace();
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Holds OTAApplication.syncLock for the whole build, call, status mapping and parse, so it
     * waits for any other holder and the package rows are written under the lock. Returns 1 when
     * no request is built or no response arrives (a thrown call included), 3 for 204/304/403/404,
     * 4 for 500–504, 0 for other statuses, and parseResponse's flag for 200.
     */
    private int handleServerResponse(Context context, String type) {
        synchronized (OTAApplication.syncLock) {
            Response httpResponse = null;
            try {
                Request okhttpRequest;
                switch (type) {
                    case "query_version_update":
                        // Taste mode overwrites the queryMode field itself, not only this request.
                        if (this.tasteMode) {
                            this.queryMode = "taste";
                        }
                        okhttpRequest = RequestBuilder.buildQueryOtaUpdateRq(context, this.queryMode);
                        break;
                    case "query_description":
                        okhttpRequest = RequestBuilder.buildQueryOtaDescriptionRq(context);
                        break;
                    default:
                        okhttpRequest = null;
                        break;
                }
                if (okhttpRequest == null) {
                    Logger.info(TAG, "QueryOTAUpdateRunnable request is null");
                    return 1;
                }
                // The call is made only once device setup is complete, or for a manual version
                // query; otherwise httpResponse stays null and the result is 1.
                if (Settings.Secure.getInt(this.context.getContentResolver(), "user_setup_complete", 0) == 1
                        || (TextUtils.equals(this.queryMode, "manual") && "query_version_update".equals(type))) {
                    httpResponse = OTAApplication.getHttpClient().newCall(okhttpRequest).execute();
                }
            } catch (Exception e2) {
                Logger.error(TAG, "" + e2);
            }
            int result;
            if (httpResponse == null) {
                Logger.info(TAG, "QueryOTAUpdateRunnable response is null");
                result = 1;
            } else {
                int statusCode = httpResponse.code();
                Logger.info(TAG, "QueryOTAHttpTask response state is " + statusCode);
                switch (statusCode) {
                    case 200:
                        result = parseResponse(httpResponse.body(), type);
                        break;
                    case 204:
                    case 304:
                    case 403:
                    case 404:
                        // Each non-200 status records 2 in the global hasCheckUpdate setting;
                        // after a 200, only parseResponse in taste mode writes that setting.
                        Settings.Global.putInt(this.context.getContentResolver(), "oplus.ota.hasCheckUpdate", 2);
                        result = 3;
                        break;
                    case 500:
                    case 501:
                    case 502:
                    case 503:
                    case 504:
                        Settings.Global.putInt(this.context.getContentResolver(), "oplus.ota.hasCheckUpdate", 2);
                        result = 4;
                        break;
                    default:
                        Settings.Global.putInt(this.context.getContentResolver(), "oplus.ota.hasCheckUpdate", 2);
                        result = 0;
                        break;
                }
            }
            // Closed only after parseResponse has finished reading the body.
            if (httpResponse != null) {
                httpResponse.close();
            }
            return result;
        }
    }

    /**
     * Works in two stages: the first sets an internal result (a QUERY_* constant or 4, 5, 6) from
     * the parsed reply and saves data; the second reports the check through OtaReporter and maps
     * the result to the flag run expects. Example: a non-shelf version reply with resultCode 2
     * sets 5, reports (2, 0) and returns 11.
     */
    private int parseResponse(ResponseBody responseBody, String type) {
        Context context = this.context;
        int result;
        if (type.equals("query_version_update")) {
            // Stays QUERY_NONE_VERSION, giving flag 5, when the body is null, the update is
            // postponed, major updates are disabled, parsing returns null or sell mode forbids the
            // update.
            result = QUERY_NONE_VERSION;
            // The response is ignored while both strategy checks apply
            if (responseBody != null && (!OtaStrategy.isUpdatePostponePolicy(context) || !OtaStrategy.isPostponeAllowed())) {
                PackageListInfo updateInfo;
                // Taste replies use their own parser, so the tasteMode argument in the other call
                // is always false.
                if (this.tasteMode) {
                    updateInfo = ResponseParser.parseTasteOTAUpdateResponse(responseBody, context);
                } else {
                    updateInfo = ResponseParser.parseOTAUpdateResponse(responseBody, context, this.tasteMode);
                }
                // A shelf-OTA reply takes precedence over every later check: resultCode 1 gives
                // internal 4 (flag 8), anything else gives 6 (flag 12).
                if (updateInfo != null && updateInfo.isSotaUpdate) {
                    if (updateInfo.resultCode != 1) {
                        result = 6;
                    } else {
                        result = 4;
                    }
                } else if (OtaCommonUtil.isMajorVuDisabled() && (OtaCommonUtil.isBigVersionUpdate(context) || OtaCommonUtil.isOsVersionCrossUpdate(context))) {
                    OtaCommonUtil.deleteAllOtaData(context, true);
                    Logger.info(TAG, "QueryOTAUpdateRunnableisDisableMajorvu value is true, abandon OSCrossUpgrade or AndroidCrossUpgrade");
                } else if (updateInfo == null) {
                    Logger.error(TAG, "updateResInfo is null");
                } else {
                    boolean forbidUpdate = false;
                    try {
                        if (OtaCommonUtil.isSellModeFeature()) {
                            String realAndroidVersion = DefaultPrefStore.getInstance().getString("realAndroidVersion");
                            String localAndroid = DeviceInfo.getLocalAndroidVersion();
                            String sellModeAndroidUpgarde = SystemProperties.get(UPGRADE_PROPERTY_SELL_MODEL_ANDROID_PROPERTY, "");
                            Logger.debug(TAG, "sellmode realUpdateAndroid: " + realAndroidVersion + " ,localAndroid: " + localAndroid + " ,sellModeUpgarde: " + sellModeAndroidUpgarde);
                            // Strips spaces and the word Android, so a stored "Android 14"
                            // compares as "14" against the sell-mode property.
                            realAndroidVersion = realAndroidVersion.replace(" ", "").replace("Android", "");
                            // Only a big-version update is checked; a mismatch cancels the delayed
                            // reboot notice, deletes OTA data and refreshes the card and settings.
                            if (OtaCommonUtil.isBigVersionUpdate(context) && !realAndroidVersion.equals(sellModeAndroidUpgarde)) {
                                Logger.info(TAG, "version is not same, forbid update!");
                                OtaCommonUtil.cancelDelayNotifyReboot(context);
                                OtaCommonUtil.deleteAllOtaData(context, true);
                                OtaCommonUtil.refreshCardAndSettings(context);
                                forbidUpdate = true;
                            }
                        }
                    } catch (Exception e) {
                        Logger.info(TAG, "get pms_sellmode Error!" + e);
                    }
                    if (!forbidUpdate) {
                        int requestResult = updateInfo.resultCode;
                        // For resultCode 1, rows are inserted when no total size is stored,
                        // rewritten by md5 when a total exists but the downloaded size is zero,
                        // and left untouched once something is downloaded; the flag is 8 in every
                        // case.
                        if (requestResult == 1) {
                            long currentVersionTotalSize = DbHelper.getInstance().getDownloadedSize();
                            if (DbHelper.getInstance().getTotalSize() <= 0L) {
                                saveUpdateInfo(updateInfo);
                            } else if (currentVersionTotalSize <= 0L) {
                                updateOTAUpdateResponse(updateInfo);
                            }
                            result = 4;
                        } else if (requestResult == 2) {
                            result = 5;
                        } else {
                            if (!this.tasteMode) {
                                saveUpdateInfo(updateInfo);
                            }
                            result = QUERY_NEW_VERSION;
                        }
                    }
                }
            }
        } else if (type.equals("query_description")) {
            if (responseBody != null) {
                DescriptionInfo descriptionInfo = ResponseParser.parseOTADescriptionResponse(responseBody, context);
                if (descriptionInfo != null) {
                    // An empty description counts as none; otherwise the four fields are stored
                    // under the old_* keys and the flag becomes 6.
                    if (TextUtils.isEmpty(descriptionInfo.description)) {
                        result = QUERY_NONE_DESCRIPTION;
                    } else {
                        DefaultPrefStore.getInstance().writeValue("old_description", descriptionInfo.description);
                        DefaultPrefStore.getInstance().writeValue("old_timestampH5", descriptionInfo.timestampH5);
                        DefaultPrefStore.getInstance().writeValue("old_versionTypeH5", descriptionInfo.versionTypeH5);
                        DefaultPrefStore.getInstance().writeValue("old_first_title", descriptionInfo.firstTitle);
                        result = QUERY_NEW_DESCRIPTION;
                    }
                } else {
                    Logger.error(TAG, "updateResInfo is null");
                    result = QUERY_NONE_DESCRIPTION;
                }
            } else {
                result = QUERY_NONE_DESCRIPTION;
            }
        } else {
            result = QUERY_NONE;
        }
        // Taste mode writes hasCheckUpdate as 1 for a new version or 2 otherwise, and skips both
        // reporting and the taste-version update.
        if (this.tasteMode) {
            if (result == QUERY_NEW_VERSION) {
                Settings.Global.putInt(context.getContentResolver(), "oplus.ota.hasCheckUpdate", 1);
                return 2;
            }
            Settings.Global.putInt(context.getContentResolver(), "oplus.ota.hasCheckUpdate", 2);
            return 5;
        } else if (result == QUERY_NONE) {
            if (type.equals("query_version_update")) {
                OtaReporter.reportCheckResult(context, 0, 0);
            }
            return 10;
        } else if (result == QUERY_NONE_DESCRIPTION) {
            return 9;
        } else if (result == QUERY_NONE_VERSION) {
            OtaReporter.reportCheckResult(context, 0, 0);
            return 5;
        } else if (result == QUERY_NEW_VERSION) {
            OtaCommonUtil.updateTasteVersionState(context);
            OtaReporter.reportCheckResult(context, 1, 0);
            return 2;
        } else if (result == QUERY_NEW_DESCRIPTION) {
            return 6;
        } else if (result == 4) {
            OtaCommonUtil.updateTasteVersionState(context);
            if (ShelfOtaUtils.hasInstallingPackages()) {
                OtaReporter.reportCheckResult(context, 2, 1);
            } else {
                OtaReporter.reportCheckResult(context, 2, 0);
            }
            return 8;
        } else if (result == 5) {
            OtaReporter.reportCheckResult(context, 2, 0);
            return 11;
        } else if (result == 6) {
            return QUERY_SHELF_VERSION;
        } else {
            return 0;
        }
    }

    /**
     * Inserts one database row per entry in packageNames; every other list must have at least as
     * many entries, because all are read at the same index.
     */
    private static void saveUpdateInfo(PackageListInfo updateResInfo) {
        Logger.info(TAG, "saveOTAUpdateResponse: " + updateResInfo.toString());
        for (int i = 0; i < updateResInfo.packageNames.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("package_name", updateResInfo.packageNames.get(i));
            values.put("version_name", updateResInfo.versionNames.get(i));
            values.put("type", updateResInfo.types.get(i));
            values.put("size", updateResInfo.sizes.get(i));
            values.put("md5", updateResInfo.md5s.get(i));
            values.put("url", updateResInfo.urls.get(i));
            values.put("active_url", updateResInfo.activeUrls.get(i));
            values.put("id", updateResInfo.ids.get(i));
            values.put("streaming_property_files", updateResInfo.streamingPropertyFiles.get(i));
            values.put("streaming_extra_params", updateResInfo.streamingExtraParams.get(i));
            values.put("streaming_properties", updateResInfo.streamingProperties.get(i));
            Logger.verbose(TAG, "insert value: " + values.toString(), null);
            DbHelper.getInstance().insert2(values);
        }
    }

    /**
     * Builds the same rows as saveUpdateInfo but calls updateByMd5, so rows are rewritten rather
     * than added; the same list-length rule holds.
     */
    private void updateOTAUpdateResponse(PackageListInfo updateResInfo) {
        Logger.info(TAG, "updateOTAUpdateResponse: " + updateResInfo.toString());
        for (int i = 0; i < updateResInfo.packageNames.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("package_name", updateResInfo.packageNames.get(i));
            values.put("version_name", updateResInfo.versionNames.get(i));
            values.put("type", updateResInfo.types.get(i));
            values.put("size", updateResInfo.sizes.get(i));
            values.put("md5", updateResInfo.md5s.get(i));
            values.put("url", updateResInfo.urls.get(i));
            values.put("active_url", updateResInfo.activeUrls.get(i));
            values.put("id", updateResInfo.ids.get(i));
            values.put("streaming_property_files", updateResInfo.streamingPropertyFiles.get(i));
            values.put("streaming_extra_params", updateResInfo.streamingExtraParams.get(i));
            values.put("streaming_properties", updateResInfo.streamingProperties.get(i));
            Logger.verbose(TAG, "update value: " + values.toString(), null);
            DbHelper.getInstance().updateByMd5(values);
        }
    }
}
