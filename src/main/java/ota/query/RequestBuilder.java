/*
 * Builds OkHttp POST requests for the OTA server endpoints. Each body is a JSON object assembled
 * from DefaultPrefStore, PersistentPrefStore, DbHelper, DeviceInfo and OtaCommonUtil values. Most
 * builders pass their body to buildEncryptedRequest, which takes a CryptoCipher from CryptoPool
 * and encrypts the JSON through OtaStrategy. It then hands both to buildRequest, where addHeaders
 * and specialHeader attach device headers and a key header from that same cipher before it goes
 * back to the pool. The three recruit builders post plain JSON with no added headers. Several
 * feedback builders also write their body to a store, and FromJson variants rebuild a request from
 * given JSON.
 */
package ota.query;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.downloader.util.DownloadUtils;
import com.oplus.ota.opex.OpexPackageHelper;
import com.oplus.ota.service.OTAService;
import com.oplus.ota.shelf.ShelfInfo;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.StringBuildHelper;
import ota.strategy.OtaStrategy;
import cipher.CryptoCipher;
import b0.CryptoPool;
import app.ota.core.DeviceIdHelper;
import app.ota.core.FileManager;
import app.ota.core.ServerConfig;
import app.codec2.ParamDecoder;
import ota.util.DeviceInfo;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import app.upgrade.UpgradeCodeUtil;
import ota.report.OtaReporter;
import ota.AbUpdateUtils;
import app.sota.ShelfOtaUtils;
import cota.CotaManager;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;

/**
 * Holds only static builders and no state of its own. Every method reads shared stores and device
 * properties at call time, so two calls can yield different bodies and headers. A builder returns
 * null when body or header assembly throws inside buildRequest or buildEncryptedRequest, and some
 * builders return null earlier on their own checks.
 */
public final class RequestBuilder {
    private static final String TAG = "RequestBuilder";

    /**
     * Builds the shelf-update result report for /sotaFeedback/v1. opCode decides which versions
     * are reported. For "INSTALL_SUCC" the old version is ShelfOtaUtils.getLastSotaVersion and the
     * new one is getCurrentSotaVersion. For any other code the old version is the current one and
     * the new one stays the stored "new_shelf_version". If building throws, whatever was put into
     * postData so far is still encrypted and sent.
     */
    public static Request buildShelfOtaFeedbackRq(Context context, String downloadWay, String strStep, String opCode, JSONArray errorMsg, String newSotaVersionPathSetting) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/sotaFeedback/v1");
        Logger.d(TAG, "RequestBuilderbuildShelfOtaFeedbackRq uri = " + uri.toString());

        JSONObject postData = new JSONObject();
        try {
            // Maps each version value to OtaCommonUtil.getSha256OfString of it. The map goes to
            // Logger.dj along with the log text and plays no part in the request body.
            Map<String, String> logInfoMap = new HashMap<>();
            JSONObject sotaUpgradeStats = new JSONObject();
            // The stored name and version are read first; on the success branch the version is
            // replaced by the current one, while the name is always the stored value.
            String sotaName = DefaultPrefStore.getInstance().getString("new_shelf_name");
            String sotaVersion = DefaultPrefStore.getInstance().getString("new_shelf_version");
            sotaUpgradeStats.put("sotaName", sotaName);
            String oldSotaVersion;
            //对于安装结果为成功场景
            if ("INSTALL_SUCC".equals(opCode)){
                oldSotaVersion =  ShelfOtaUtils.getLastSotaVersion();
                sotaVersion =  ShelfOtaUtils.getCurrentSotaVersion();
            }else{
                //对于安装结果为失败场景
                oldSotaVersion = ShelfOtaUtils.getCurrentSotaVersion();
            }
            logInfoMap.put(sotaVersion, OtaCommonUtil.getSha256OfString(sotaVersion));
            logInfoMap.put(oldSotaVersion, OtaCommonUtil.getSha256OfString(oldSotaVersion));
            sotaUpgradeStats.put("sotaVersion", sotaVersion);
            sotaUpgradeStats.put("oldSotaVersion", oldSotaVersion);
            // A non-empty stored "new_shelf_version_path_array" wins over the
            // newSotaVersionPathSetting argument, so the argument is used only when the store
            // holds nothing.
            String sotaVersionPath = DefaultPrefStore.getInstance().getString("new_shelf_version_path_array");
            if (!TextUtils.isEmpty(sotaVersionPath)){
                newSotaVersionPathSetting = sotaVersionPath;
            }
            // With neither source set, sotaVersionPath is sent as an empty array. A non-empty
            // string that does not parse as a JSON array makes the constructor throw before
            // sotaUpgradeStats is attached, so postData stays empty and an empty object is
            // encrypted and sent.
            JSONArray sotaVersionPathJsonArr = new JSONArray();
            if (!TextUtils.isEmpty(newSotaVersionPathSetting)){
                sotaVersionPathJsonArr = new JSONArray(newSotaVersionPathSetting);
            }
            sotaUpgradeStats.put("sotaVersionPath", sotaVersionPathJsonArr);
            logInfoMap.put(String.valueOf(sotaVersionPathJsonArr), OtaCommonUtil.getSha256OfString(String.valueOf(sotaVersionPathJsonArr)));
            sotaUpgradeStats.put("optCode", opCode);
            sotaUpgradeStats.put("downloadType", downloadWay);
            sotaUpgradeStats.put("installType", strStep);

            postData.put("sotaUpgradeStats", sotaUpgradeStats);

            // The data object carries the raw open id, while the deviceId header that
            // specialHeader adds holds getSha256OfString of the same id.
            JSONObject data = new JSONObject();
            data.put("deviceId" ,DeviceIdHelper.getOpenId(context));
            data.put("errorMsg" ,errorMsg);
            data.put("time",System.currentTimeMillis());
            // regId is the push registration id stored under "ota_register_trigger_id", the same
            // value buildPushRegisterIdResultRq reports.
            data.put("regId", PersistentPrefStore.getInstance().getString("ota_register_trigger_id"));
            postData.put("data", data);

            // Written after the body is complete but before encryption, so the store keeps the
            // plain JSON under the key that buildShelfOtaFeedbackRqFromJson also writes.
            PersistentPrefStore.getInstance().writeValue("shelf_result_feedback", postData.toString());
            Logger.dj(TAG, "buildShelfOtaFeedbackRq origin json string = " + postData.toString(), logInfoMap);
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.e(TAG, "RequestBuilderbuildShelfOtaFeedbackRq JSONException.");
        }
        return buildEncryptedRequest(postData,uri,context,false,"");
    }

    /**
     * Wraps an already encrypted body in a POST with a JSON media type. Headers are added in
     * order: addHeaders first, then specialHeader. needCheckEncrypt and mode only affect the
     * otaVersion and mode headers in addHeaders. cipher is the instance that encrypted postData,
     * and specialHeader reads protectedKey from it. Any exception, such as OkHttp rejecting a null
     * or multi-line header value, is printed and null is returned, so callers must handle a null
     * request.
     */
    private static Request buildRequest(URI uri, JSONObject postData, Context context, boolean needCheckEncrypt, String mode, CryptoCipher cipher) {
        Request request = null;
        try {
            // 请求体
            Request.Builder builder = new Request.Builder();
            RequestBody requestBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), postData.toString());
            addHeaders(builder, context,needCheckEncrypt,mode);
            specialHeader(builder, context, cipher);
            builder.url(uri.toString());
            builder.post(requestBody);
            request = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Turns the comma-separated DeviceInfo.getComponentList() into objects holding componentName
     * and componentVersion. Empty entries are skipped, so "base,,my_product" yields two objects.
     * An empty list string splits into one empty entry and gives an empty array. Each version
     * comes from SystemProperties, which returns an empty string for an unset property, so a
     * component with neither property set is sent with an empty version.
     */
    private static JSONArray buildComponentsArray() throws JSONException {
        String[] components = DeviceInfo.getComponentList().split(",");
        int componentLen = components.length;
        Logger.d(TAG, "components num: " + componentLen);
        JSONArray componentJsons = new JSONArray();
        for (int i = 0; i < componentLen; i++) {
            JSONObject componentJson = new JSONObject();
            String componentName = components[i];
            if (!TextUtils.isEmpty(componentName)) {
                Logger.d(TAG, "componentName: " + componentName);
                String version = "ro.oplus.image." + componentName + ".version";
                String componentVersion = SystemProperties.get(version);
                // Only the image-version log is gated by ServerConfig.printLog; the fallback
                // lookup below logs every time.
                if (ServerConfig.printLog) {
                    StringBuildHelper.logDebugTwoStrings("componentVersion: ", componentVersion, TAG);
                }
                // The image property ro.oplus.image.<name>.version is preferred;
                // ro.oplus.version.<name> is read only when the first is empty.
                if (TextUtils.isEmpty(componentVersion)) {
                    String value = "ro.oplus.version." + componentName;
                    componentVersion = SystemProperties.get(value);
                    StringBuildHelper.logDebugTwoStrings("have no image version, manifest componentVersion: ", componentVersion, TAG);
                }
                // Renaming happens after both property lookups, so "base" (in any letter case) is
                // still looked up under its own name, for example ro.oplus.image.base.version.
                // Only the JSON reports it as "system_vendor".
                if (componentName != null && componentName.equalsIgnoreCase("base")) {
                    componentName = "system_vendor";
                }
                componentJson.put("componentName", componentName);
                componentJson.put("componentVersion", componentVersion);
                componentJsons.put(componentJson);
            }
        }
        return componentJsons;
    }

    /**
     * Adds seventeen common device headers and logs the same values as JSON-like text. The
     * otaVersion header depends on isCheck. With isCheck and a non-zero patch number it is
     * OtaCommonUtil.getLastOtaVersion. With isCheck, a stored update_state listed in
     * OTAService.pendingInstallStates, and not in maintenance space, it is the stored
     * "new_otaVersion". Otherwise it is the current OTA version string. Only
     * buildCheckQuestionnaireRq and buildQueryOtaDescriptionRq reach this with isCheck true.
     */
    private static void addHeaders(Request.Builder builder, Context context, boolean isCheck, String mode) {
        String language = OtaCommonUtil.getLanguageTag(context);
        String newLanguage = OtaCommonUtil.getSystemLanguageTag();
        String romVersion = DeviceInfo.getRomVersionRaw();
        // An absent or empty ROM version falls back to "V1.0.0". Newlines become spaces because
        // OkHttp rejects control characters in header values, so a raw "V1\nbeta" is sent as "V1
        // beta".
        if (romVersion == null || romVersion.length() == 0) {
            romVersion = "V1.0.0";
        }
        romVersion = romVersion.replaceAll("\n", " ");
        String androidVersion = DeviceInfo.getAndroidVersion();
        String colorOSVersion = OtaCommonUtil.getRomVersion();
        // update_state defaults to -1 when unset; that value is then looked up in
        // OTAService.pendingInstallStates like any stored state.
        int update_state = DefaultPrefStore.getInstance().getIntOrDefault(-1,"update_state");
        String otaversion;
        if (isCheck && OtaCommonUtil.isPatchNumberNonZero(context)) {
            otaversion = OtaCommonUtil.getLastOtaVersion(context);
        }else if (isCheck && OTAService.pendingInstallStates.contains(update_state) && !OtaCommonUtil.isMaintenanceSpace()) {
            otaversion = DefaultPrefStore.getInstance().getString("new_otaVersion");
        } else {
            otaversion = OtaCommonUtil.getOtaVersionString(context);
        }
        String model = DeviceInfo.getModel();
        String updateMode = mode;
        // Only "auto" is rewritten. It becomes "client_auto" while no "check_cycle_stregy_version"
        // is stored and "server_auto" once one is. Any other mode, including the empty string most
        // builders pass, is sent unchanged.
        if (TextUtils.equals(mode, "auto")) {
            String checkStregyVersion = PersistentPrefStore.getInstance().getString("check_cycle_stregy_version");
            if (TextUtils.isEmpty(checkStregyVersion)) {
                updateMode = "client_auto";
            } else {
                updateMode = "server_auto";
            }
        }
        String nvCarrier = DeviceInfo.getNvCarrier();
        String pipelineKey = DeviceInfo.getPipelineKey();
        String operator = DeviceInfo.getOperator();
        String companyId = DeviceInfo.getCompanyId();
        String prjNum = DeviceInfo.getPrjNum();
        String brand = DeviceInfo.getBrand();
        String brandSota = DeviceInfo.getBrandSota();
        String osType = DeviceInfo.getOsType();

        // Only otaversion is paired with its hash for Logger.dj; the header itself still carries
        // the plain value.
        Map<String, String> logInfoMap = new HashMap<String, String>();
        logInfoMap.put(otaversion, OtaCommonUtil.getSha256OfString(otaversion));
        StringBuilder sb = new StringBuilder();
        sb.append("build header: {\"language\" : \"");
        sb.append(language);
        sb.append("\", \"newLanguage\" : \"");
        sb.append(newLanguage);
        sb.append("\", \"romVersion\" : \"");
        sb.append(romVersion);
        sb.append("\", \"androidVersion\" : \"");
        sb.append(androidVersion);
        sb.append("\", \"colorOSVersion\" : \"");
        sb.append(colorOSVersion);
        sb.append("\", \"infVersion\" : \"");
        sb.append("1");
        sb.append("\", \"otaVersion\" : \"");
        sb.append(otaversion);
        sb.append("\", \"model\" : \"");
        sb.append(model);
        sb.append("\", \"mode\" : \"");
        sb.append(updateMode);
        sb.append("\", \"nvCarrier\" : \"");
        sb.append(nvCarrier);
        sb.append("\", \"pipelineKey\" : \"");
        sb.append(pipelineKey);
        sb.append("\", \"operator\" : \"");
        sb.append(operator);
        sb.append("\", \"companyId\" : \"");
        sb.append(companyId);
        sb.append("\", \"prjNum\" : \"");
        sb.append(prjNum);
        sb.append("\", \"brand\" : \"");
        sb.append(brand);
        sb.append("\", \"brandSota\" : \"");
        sb.append(brandSota);
        sb.append("\", \"osType\" : \"");
        sb.append(osType);
        sb.append("\"}");
        Logger.dj(TAG, sb.toString(), logInfoMap);

        // nvCarrier is a string of binary digits; log it as hex
        sb = new StringBuilder();
        sb.append("nvCarrierHX=");
        String nvCarrierHex;
        // Reads the eight characters as base-2 digits from the right, adding digit × 2^position.
        // For "00010110" the ones at positions 1, 2 and 4 give 2 + 4 + 16 = 22, logged as "0x16".
        // Any other length, or an empty value, logs "0x00". A non-digit character makes
        // Integer.parseInt throw, which reaches buildRequest's catch and yields a null request.
        if (!TextUtils.isEmpty(nvCarrier) && nvCarrier.length() == 8) {
            double sum = 0;
            int len = nvCarrier.length() - 1;
            for (int i = len; i >= 0; i--) {
                String str = "" + nvCarrier.charAt(i);
                int js = Integer.parseInt(str);
                int js2 = len - i;
                int sun =  js * (int) Math.pow(2, js2);
                sum += sun;
            }
            long temp = (long) sum;
            nvCarrierHex = "0x" + Long.toHexString(temp);
        } else {
            nvCarrierHex = "0x00";
        }
        sb.append(nvCarrierHex);
        Logger.d(TAG, sb.toString());

        // OkHttp's addHeader throws on a null value, so a null from any of these getters aborts
        // the request in buildRequest. The nvCarrier header carries the raw digit string, not the
        // hex form logged above. infVersion is the fixed "1" that was also logged.
        builder.addHeader("language", language);
        builder.addHeader("newLanguage",newLanguage);
        builder.addHeader("romVersion", romVersion);
        builder.addHeader("androidVersion", androidVersion);
        builder.addHeader("colorOSVersion", colorOSVersion);
        builder.addHeader("infVersion", "1");
        builder.addHeader("otaVersion", otaversion);
        builder.addHeader("model", model);
        builder.addHeader("mode", updateMode);
        builder.addHeader("nvCarrier", nvCarrier);
        builder.addHeader("pipelineKey", pipelineKey);
        builder.addHeader("operator", operator);
        builder.addHeader("companyId", companyId);
        builder.addHeader("prjNum", prjNum);
        builder.addHeader("brand", brand);
        builder.addHeader("brandSota", brandSota);
        builder.addHeader("osType", osType);
    }

    /**
     * Adds the protocol version "2", a deviceId formed by passing the open id through
     * OtaCommonUtil.getSha256OfString, and protectedKey from cipher.getKey for "SCENE_1". The
     * cipher must not yet be back in CryptoPool. buildEncryptedRequest ensures this by releasing
     * it only in its finally block, after buildRequest has returned.
     */
    private static void specialHeader(Request.Builder builder, Context context, CryptoCipher cipher) {
        builder.addHeader("version", "2");
        builder.addHeader("deviceId", OtaCommonUtil.getSha256OfString(DeviceIdHelper.getOpenId(context)));
        builder.addHeader("protectedKey", cipher.getKey("SCENE_1"));
        Logger.d(TAG, "build header: {\"version\" : \"2\"}");
    }

    /**
     * Adds OS and Android version fields to an event object in place. The base OS version is
     * "old_colorosVersion" read with OtaCommonUtil.getRomVersion as its default, and the target is
     * the stored "realOsVersion". os_upgrade_version_type is the
     * OtaCommonUtil.compareVersion(target, base) result as a string. A JSONException is logged and
     * leaves the fields already put. buildOtaInstallReadyRq and buildOtaDownloadResultRq call it.
     */
    public static void addOsVersionParams(Context context, JSONObject eventInfo) {
        String dbNewOsVersion = DefaultPrefStore.getInstance().getString("realOsVersion");
        String localOsVersion = DefaultPrefStore.getInstance().readValue("old_colorosVersion", OtaCommonUtil.getRomVersion());
        String target_android_version = DefaultPrefStore.getInstance().getString("new_androidVersion");
        try {
            eventInfo.put("base_os_version", localOsVersion);
            eventInfo.put("target_os_version", dbNewOsVersion);
            // Sent as the string "true" or "false" through String.valueOf, not as a JSON boolean.
            eventInfo.put("is_android_upgrade_version", String.valueOf(OtaCommonUtil.isBigVersionUpdate(context)));
            eventInfo.put("base_android_version",DeviceInfo.getAndroidVersion());
            eventInfo.put("target_android_version",target_android_version);
            int OsUpgradeVersionType = OtaCommonUtil.compareVersion(dbNewOsVersion, localOsVersion);
            eventInfo.put("os_upgrade_version_type",String.valueOf(OsUpgradeVersionType));
            Logger.d(TAG, "dbNewOS = " + dbNewOsVersion + " localOS = " + localOsVersion);
        } catch (JSONException e) {
            Logger.d(TAG, "addOSAndroidVersionParam" + e.getMessage());
        }
    }

    /**
     * Builds the /checkDown/v2 request for the version whose id is stored as "new_otaVersion_id",
     * sent as a one-element ids array. forbiddenUpdate and recruitId appear only when set. The
     * opex package list from DbHelper is required: a null list returns null and no request at all.
     * Any other failure is logged, and the fields added so far are still encrypted and sent.
     */
    public static Request buildCheckNewVersionDownRq(Context context) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/checkDown/v2");
        Logger.d(TAG, "RequestBuilderbuildCheckNewVersionDownRq uri = " + uri.toString());

        JSONObject postData = new JSONObject();

        try {
            JSONArray ids = new JSONArray();
            String newOtaVersionId = DefaultPrefStore.getInstance().getString("new_otaVersion_id");
            ids.put(newOtaVersionId);

            Map<String, String> logInfoMap = new HashMap<String, String>();
            logInfoMap.put(newOtaVersionId, OtaCommonUtil.getSha256OfString(newOtaVersionId));
            postData.put("ids", ids);
            if (UpgradeCodeUtil.isUpdateForbidden(context)) {
                postData.put("forbiddenUpdate", "1");
            }
            // mode in the body is OtaCommonUtil.getOtaTestFlag, separate from the mode header,
            // which is empty for this builder.
            postData.put("mode", OtaCommonUtil.getOtaTestFlag());
            // add recruitId
            String recruitId = PersistentPrefStore.getInstance().getString("record_recruitId");
            if (!TextUtils.isEmpty(recruitId)) {
                postData.put("recruitId", recruitId);
            }
            postData.put("deviceId", DeviceIdHelper.getOpenId(context));

            JSONArray opexPackage = new JSONArray();
            PackageListInfo opexPackageInfo = DbHelper.getInstance().getOpexPackageList();
            if (opexPackageInfo == null) {
                Logger.d(TAG, " info is null");
                return null;
            }
            ArrayList<String> aids = opexPackageInfo.aids;
            // aids, imgHashes and versionCodes are read as parallel lists by index j, so the other
            // two must be at least as long as aids. Otherwise get throws, the catch skips
            // opexPackage, and the body goes out without it. An empty aids list sends an empty
            // opexPackage array.
            for (int j = 0; j < aids.size(); j++) {
                JSONObject opexp = new JSONObject();
                String aid = aids.get(j);
                opexp.put("businessCode", aid);
                String imgHash = opexPackageInfo.imgHashes.get(j);
                opexp.put("imgHash", imgHash);
                String versionCode = opexPackageInfo.versionCodes.get(j);
                opexp.put("versionCode", versionCode);
                opexp.put("versionType", "1");
                opexPackage.put(opexp);
            }
            postData.put("opexPackage", opexPackage);

            Logger.dj(TAG, "buildCheckNewVersionDownRq origin json string = " + postData.toString(), logInfoMap);

        } catch (Exception exception) {
            Logger.e(TAG, "RequestBuilderbuildCheckNewVersionDownRq Exception." + exception);
        }
        return buildEncryptedRequest(postData,uri,context,false,"");
    }

    /**
     * Queries /checkStatus/v1 with bigVersion fixed at 1, while buildQueryOtaDescriptionRq derives
     * it from a store. It passes isCheck as true, so its otaVersion header follows the patch and
     * pending-install rules in addHeaders.
     */
    public static Request buildCheckQuestionnaireRq(Context context) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/checkStatus/v1");
        Logger.d(TAG, "RequestBuilderbuildCheckQuestionnaireRq uri = " + uri.toString());
        JSONObject postData = new JSONObject();
        try {
            postData.put("mode", OtaCommonUtil.getOtaTestFlag());// add mode
            postData.put("bigVersion", 1);
            postData.put("deviceId", DeviceIdHelper.getOpenId(context));
            // maskOtaVersion is the stored "mask_ota_version" read with DeviceInfo.getOtaVersion
            // as its default.
            String maskOtaVersion = (String) PersistentPrefStore.getInstance().readValue("mask_ota_version", DeviceInfo.getOtaVersion());
            postData.put("maskOtaVersion", maskOtaVersion);
            Logger.dj(TAG, "buildCheckQuestionnaireRq origin json string = " + postData.toString(), null);
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.e(TAG, "RequestBuilderbuildCheckQuestionnaireRq JSONException.");
        }
        return buildEncryptedRequest(postData,uri,context,true,"");
    }

    /**
     * Unlike most builders, this request is neither encrypted nor given the common headers; the
     * body goes out as plain JSON. The deviceId is passed through ParamDecoder.encryptAes. If
     * getting or encoding it fails, an empty deviceId is sent rather than aborting.
     */
    public static Request buildCheckRecruitPromoteRq(Context context) {
        // Uses ServerConfig.recruitPromoteUrl rather than baseUrl. It builds the request inline
        // instead of through buildRequest, so neither addHeaders nor specialHeader runs.
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.recruitPromoteUrl, "/recruit/extension");
        Logger.d(TAG, "RequestBuilderbuildCheckRecruitPromoteRq uri = " + uri.toString());
        JSONObject postData = new JSONObject();
        Request request = null;
        try {
            postData.put("mode",OtaCommonUtil.getOtaTestFlag());
            postData.put("model",DeviceInfo.getModel());
            postData.put("language",OtaCommonUtil.getLanguageTag(context));
            String deviceId = "";
            try {
                deviceId = DeviceIdHelper.getOpenId(context);
                deviceId = ParamDecoder.encryptAes(deviceId);
            } catch (Exception exception) {
                Logger.d(TAG, exception.getMessage());
            }
            postData.put("deviceId",deviceId);
            // prjNum comes from DeviceInfo.getPrjNum here, whereas the two recruit builders below
            // read the "ro.separate.soft" property directly.
            postData.put("prjNum",DeviceInfo.getPrjNum());
            postData.put("nvCarrier", DeviceInfo.getNvCarrier());
            postData.put("otaVersion", DeviceInfo.getOtaVersion());
            Logger.dj(TAG, "buildCheckRecruitPromoteRq origin json string = " + postData.toString(), null);
            // 请求体
            Request.Builder builder = new Request.Builder();
            RequestBody requestBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), postData.toString());
            builder.url(uri.toString());
            builder.post(requestBody);
            request = builder.build();
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.e(TAG, "RequestBuilderbuildCheckRecruitPromoteRq JSONException.");
            request = null;
        }
        return request;
    }

    /**
     * Asks /sotaDescription/v1 about the current shelf version, sending sotaProtocolVersion "2"
     * and h5LinkVersion 5 as the shelf update check does.
     */
    public static Request buildCheckShelfOtaDescriptionRq(Context context) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/sotaDescription/v1");
        Logger.d(TAG, "RequestBuilderbuildCheckShelfOtaDescriptionRq uri = " + uri.toString());
        JSONObject postData = new JSONObject();
        try {
            postData.put("sotaProtocolVersion", "2");
            String sotaversion = ShelfOtaUtils.getCurrentSotaVersion();
            postData.put("sotaVersion", sotaversion);
            postData.put("mode", OtaCommonUtil.getOtaTestFlag());
            postData.put("h5LinkVersion", 5);

            Logger.dj(TAG, "buildCheckShelfOtaRq origin json string = " + postData, null);
            // deviceId is put after the log call, so the logged JSON omits it while the sent body
            // includes it.
            postData.put("deviceId", DeviceIdHelper.getOpenId(context));
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.e(TAG, "RequestBuilderbuildCheckShelfOtaDescriptionRq JSONException.");
        }
        return buildEncryptedRequest(postData,uri,context,false,"");
    }

    /**
     * Sends the stored "new_shelf_version_path_array" to /sotaCheckDown/v1. That string must parse
     * as a JSON array. If it is missing or malformed, the constructor throws before any field is
     * put, and an empty JSON object is encrypted and sent.
     */
    public static Request buildCheckShelfOtaDownRq(Context context) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/sotaCheckDown/v1");
        Logger.d(TAG, "RequestBuilderbuildCheckShelfOtaDownRq uri = " + uri.toString());
        JSONObject postData = new JSONObject();
        try {
            Map<String, String> logInfoMap = new HashMap<>();
            String versionArr = DefaultPrefStore.getInstance().getString("new_shelf_version_path_array");
            JSONArray versionPathJsonArr = new JSONArray(versionArr);
            postData.put("sotaVersionPath", versionPathJsonArr);
            logInfoMap.put(String.valueOf(versionPathJsonArr), OtaCommonUtil.getSha256OfString(String.valueOf(versionPathJsonArr)));

            postData.put("mode", OtaCommonUtil.getOtaTestFlag());
            postData.put("deviceId", DeviceIdHelper.getOpenId(context));

            Logger.dj(TAG, "buildCheckShelfOtaRq origin json string = " + postData, logInfoMap);
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.e(TAG, "RequestBuilderbuildCheckShelfOtaDownRq JSONException.");
        }
        return buildEncryptedRequest(postData, uri, context, false, "");
    }

    /**
     * Builds the /sotaUpdate/v1 check that lists modules under moduleMap. The "sau" and "opex"
     * keys appear only for non-null, non-empty lists, so with neither list moduleMap is sent as
     * {}. The mode argument goes to addHeaders, where "auto" becomes client_auto or server_auto.
     */
    public static Request buildCheckShelfOtaRq(Context context, ArrayList<ShelfInfo> sauInfo, ArrayList<ShelfInfo> opexInfo, String mode) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/sotaUpdate/v1");
        Logger.d(TAG, "RequestBuilderbuildCheckShelfOtaRq uri = " + uri.toString());
        JSONObject postData = new JSONObject();
        try {
            Map<String, String> logInfoMap = new HashMap<>();
            postData.put("sotaProtocolVersion", "2");
            String sotaversion = ShelfOtaUtils.getCurrentSotaVersion();
            postData.put("sotaVersion", sotaversion);
            // updateViaReboot is the fixed 2 also sent in the sota object of
            // buildQueryOtaUpdateRq.
            postData.put("updateViaReboot", 2);
            JSONObject moduleMap = new JSONObject();
            if (sauInfo != null && !sauInfo.isEmpty() ){
                JSONArray sauJsonArr = new JSONArray();
                for (int sauJ = 0; sauJ < sauInfo.size(); ++sauJ) {
                    String name = sauInfo.get(sauJ).packageName;
                    int versionCode = sauInfo.get(sauJ).versionCode;
                    JSONObject moduleName = new JSONObject();
                    // Each module's sotaVersion is looked up per package through ShelfOtaUtils.
                    // versionCode fills both moduleVersion and the condition's baselineVersion.
                    String sauVersion = ShelfOtaUtils.getNewSotaVersion(name);
                    logInfoMap.put(sauVersion, OtaCommonUtil.getSha256OfString(sauVersion));
                    moduleName.put("sotaVersion", sauVersion);
                    moduleName.put("moduleName", name);
                    moduleName.put("moduleVersion", versionCode);
                    JSONObject condition = new JSONObject();
                    String baseCodePath = ShelfOtaUtils.getBaseCodePath(context, name);
                    // baseApkMd5 stays empty when ShelfOtaUtils.getBaseCodePath returns nothing,
                    // so a file is hashed only when a path is found.
                    String baseApkMd5 = "";
                    if (!TextUtils.isEmpty(baseCodePath)) {
                        baseApkMd5 = FileManager.calculateMd5(new File(baseCodePath));
                    }
                    condition.put("baseApkMd5", baseApkMd5);
                    condition.put("baselineVersion", versionCode);
                    // condition.type is 0 while "is_support_app_patch" is true, which is also the
                    // default, and 1 once it is stored as false. Opex modules below always use 1.
                    boolean isSupportPatch = PersistentPrefStore.getInstance().getBooleanOrDefault("is_support_app_patch", true);
                    if (isSupportPatch) {
                        condition.put("type", 0);
                    } else {
                        condition.put("type", 1);
                    }
                    moduleName.put("condition", condition);
                    sauJsonArr.put(moduleName);
                }
                moduleMap.put("sau", sauJsonArr);
            }
            if (opexInfo != null && !opexInfo.isEmpty() ){
                JSONArray opexJsonArr = new JSONArray();
                for (int opexJ = 0; opexJ < opexInfo.size(); ++opexJ) {
                    String name = opexInfo.get(opexJ).packageName;
                    int versionCode = opexInfo.get(opexJ).versionCode;
                    JSONObject moduleName = new JSONObject();
                    String opexVersion = ShelfOtaUtils.getOpexSotaVersion(name);
                    logInfoMap.put(opexVersion, OtaCommonUtil.getSha256OfString(opexVersion));
                    moduleName.put("sotaVersion", opexVersion);
                    moduleName.put("moduleName", name);
                    moduleName.put("moduleVersion", versionCode);
                    JSONObject condition = new JSONObject();
                    condition.put("type", 1);
                    moduleName.put("condition", condition);
                    opexJsonArr.put(moduleName);
                }
                moduleMap.put("opex", opexJsonArr);
            }
            postData.put("moduleMap", moduleMap);
            postData.put("mode", OtaCommonUtil.getOtaTestFlag());
            postData.put("deviceId", DeviceIdHelper.getOpenId(context));
            postData.put("regId", PersistentPrefStore.getInstance().getString("ota_register_trigger_id"));
            postData.put("h5LinkVersion", 5);

            Logger.dj(TAG, "buildCheckShelfOtaRq origin json string = " + postData, logInfoMap);
            // otaVersion is put after the log call, so it is sent but not logged.
            postData.put("otaVersion",DeviceInfo.getOtaVersion());
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.e(TAG, "RequestBuilderbuildCheckShelfOtaRq JSONException.");
        }
        return buildEncryptedRequest(postData,uri,context,false,mode);
    }

    /**
     * Builds a CHECK feedback for an enterprise update. futureOtaVersion is the current version
     * with "+Enterprise" appended, so "A.10" is reported as "A.10+Enterprise". The body is stored
     * under "enterprise_update_check_result_feedback" before encryption. Only JSONException is
     * caught here, so other exceptions from the helpers propagate to the caller.
     */
    public static Request buildEnterpriseUpdateCheckResultRq(Context context) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/feedback/v2");
        Logger.d(TAG, "buildEnterpriseUpdateOTACheckResultRq uri = " + uri.toString());
        JSONObject postData = new JSONObject();
        try {
            postData.put("optCode", "CHECK");
            postData.put("time", System.currentTimeMillis());
            postData.put("deviceId", DeviceIdHelper.getOpenId(context));

            //devInfo
            JSONObject devInfoJson = new JSONObject();
            String localOtaVersion = DeviceInfo.getOtaVersion();
            devInfoJson.put("oldOtaVersion", localOtaVersion);
            String dbNewOtaVersion = localOtaVersion + "+Enterprise";
            devInfoJson.put("futureOtaVersion", dbNewOtaVersion);
            postData.put("devInfo", devInfoJson);

            JSONObject eventInfoJson = new JSONObject();
            String orderId = UpgradeCodeUtil.getOrderId();
            eventInfoJson.put("orderId",orderId);
            // isEnterpriseUpdate is always true here, and orderId comes from UpgradeCodeUtil in
            // the same way the install and download reports fill it for enterprise updates.
            eventInfoJson.put("isEnterpriseUpdate", true);
            eventInfoJson.put("brand", Build.BRAND);
            postData.put("eventInfo", eventInfoJson);

            PersistentPrefStore.getInstance().writeValue("enterprise_update_check_result_feedback", postData.toString());
            Map<String, String> logInfoMap = new HashMap<String, String>();
            logInfoMap.put(localOtaVersion, OtaCommonUtil.getSha256OfString(localOtaVersion));
            Logger.dj(TAG, "buildEnterpriseUpdateOTACheckResultRq origin json string = " + postData, logInfoMap);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "RequestBuilderbuildEnterpriseUpdateOTACheckResultRq JSONException.");
        }
        return buildEncryptedRequest(postData, uri, context, false, "");
    }

    /**
     * Encrypts a feedback body exactly as given, with no new fields, timestamp or store write.
     * json must be non-null because toString is called on it for the log.
     */
    public static Request buildEnterpriseUpdateCheckResultRqFromJson(Context context, JSONObject json) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/feedback/v2");
        Logger.d(TAG, "RequestBuilderbuildEnterpriseUpdateOTACheckResultRq uri = " + uri.toString());
        Logger.d(TAG, "buildEnterpriseUpdateOTACheckResultRq origin json string = " + json.toString());
        return buildEncryptedRequest(json, uri, context, false, "");
    }

    /**
     * Builds the READY feedback to /feedback/v2 from the stored "old_otaVersion" and
     * "new_otaVersion". Unlike buildOtaInstallResultRq, the OS and Android fields come from stores
     * through addOsVersionParams, and nothing is written to a store.
     */
    public static Request buildOtaInstallReadyRq(Context context) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/feedback/v2");
        Logger.d(TAG, "RequestBuilderbuildOTAInstallReadyRq uri = " + uri.toString());
        JSONObject postData = new JSONObject();
        try {
            postData.put("optCode", "READY");
            postData.put("time", System.currentTimeMillis());
            postData.put("deviceId", DeviceIdHelper.getOpenId(context));

            //devInfo
            String oldOtaVersion = DefaultPrefStore.getInstance().getString("old_otaVersion");
            String newOtaVersion = DefaultPrefStore.getInstance().getString("new_otaVersion");

            JSONObject devInfoJson = new JSONObject();
            devInfoJson.put("oldOtaVersion", oldOtaVersion);
            devInfoJson.put("futureOtaVersion", newOtaVersion);
            postData.put("devInfo", devInfoJson);

            JSONObject eventInfoJson = new JSONObject();
            // errorKey and errorType are sent as empty strings; the result builders put real
            // values in these keys.
            eventInfoJson.put("errorKey", "");
            eventInfoJson.put("errorType", "");
            eventInfoJson.put("isRooted", OtaCommonUtil.isVerityNotEnforced());
            eventInfoJson.put("isRecruit", OtaCommonUtil.hasRecruitId());
            eventInfoJson.put("autoDownload", DefaultPrefStore.getInstance().getBooleanOrDefault("auto_download", false));
            addOsVersionParams(context, eventInfoJson);
            eventInfoJson.put("brand", Build.BRAND);
            postData.put("eventInfo", eventInfoJson);

            Map<String, String> logInfoMap = new HashMap<String, String>();
            logInfoMap.put(oldOtaVersion, OtaCommonUtil.getSha256OfString(oldOtaVersion));
            logInfoMap.put(newOtaVersion, OtaCommonUtil.getSha256OfString(newOtaVersion));
            Logger.dj(TAG, "buildOTAInstallReadyRq origin json string = " + postData, logInfoMap);
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.e(TAG, "RequestBuilderbuildOTAInstallReadyRq JSONException.");
        }
        return buildEncryptedRequest(postData,uri,context,false,"");
    }

    /**
     * Builds the SUCC or FAIL install report. OS and Android versions come from the arguments
     * instead of addOsVersionParams, and os_upgrade_version_type is compareVersion(osVersion,
     * currentOsVersion). Enterprise updates add orderId, and they add the two custom version
     * fields only on success. The complete body is stored under "install_result_feedback" before
     * encryption.
     */
    public static Request buildOtaInstallResultRq(Context context, String oldOtaVersion, String newOtaVersion,
                                              boolean isSuccessful, int errorType, String errorMsg, boolean isEnterpriseUpdate,
                                              String osVersion, String currentOsVersion, String targetAndroidVersion,  String currentAndroidVersion) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/feedback/v2");
        Logger.d(TAG, "RequestBuilderbuildOTAInstallResultRq uri = " + uri.toString());
        JSONObject postData = new JSONObject();
        try {
            postData.put("optCode", isSuccessful ? "SUCC" : "FAIL");
            postData.put("time", System.currentTimeMillis());
            postData.put("deviceId", DeviceIdHelper.getOpenId(context));

            //devInfo
            JSONObject devInfoJson = new JSONObject();
            devInfoJson.put("oldOtaVersion", oldOtaVersion);
            devInfoJson.put("futureOtaVersion", newOtaVersion);
            postData.put("devInfo", devInfoJson);

            JSONObject eventInfoJson = new JSONObject();
            // errorMsg is sent under errorKey and the numeric errorType as a JSON number, whereas
            // the ready report sends both as empty strings.
            eventInfoJson.put("errorKey", errorMsg);
            eventInfoJson.put("errorType", errorType);
            eventInfoJson.put("isRooted", OtaCommonUtil.isVerityNotEnforced());
            eventInfoJson.put("isRecruit", OtaCommonUtil.hasRecruitId());
            eventInfoJson.put("autoDownload", DefaultPrefStore.getInstance().getBooleanOrDefault("auto_download", false));

            eventInfoJson.put("base_os_version", currentOsVersion);
            eventInfoJson.put("target_os_version", osVersion);

            //安卓版本
            eventInfoJson.put("base_android_version",currentAndroidVersion);
            eventInfoJson.put("is_android_upgrade_version", String.valueOf(OtaCommonUtil.isBigVersionUpdate(context)));
            eventInfoJson.put("target_android_version",targetAndroidVersion);
            int OsUpgradeVersionType = OtaCommonUtil.compareVersion(osVersion,currentOsVersion);
            eventInfoJson.put("os_upgrade_version_type",String.valueOf(OsUpgradeVersionType));

            eventInfoJson.put("isEnterpriseUpdate", isEnterpriseUpdate);
            eventInfoJson.put("brand", Build.BRAND);
            if (isEnterpriseUpdate) {
                eventInfoJson.put("orderId",UpgradeCodeUtil.getOrderId());
                if (isSuccessful) {
                    String customOtaVersion = UpgradeCodeUtil.getCustomOtaVersion();
                    // These keys are literal property-style names in the JSON, not system
                    // properties read here.
                    eventInfoJson.put("ro.build.custom.version.ota", customOtaVersion);
                    String pmVersionName = UpgradeCodeUtil.getCustomDefineVersion();
                    eventInfoJson.put("ro.custom.define.version", pmVersionName);
                }
            }
            postData.put("eventInfo", eventInfoJson);
            PersistentPrefStore.getInstance().writeValue("install_result_feedback", postData.toString());
            Map<String, String> logInfoMap = new HashMap<String, String>();
            logInfoMap.put(oldOtaVersion, OtaCommonUtil.getSha256OfString(oldOtaVersion));
            logInfoMap.put(newOtaVersion, OtaCommonUtil.getSha256OfString(newOtaVersion));
            Logger.dj(TAG, "buildOTAInstallResultRq origin json string = " + postData, logInfoMap);
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.e(TAG, "RequestBuilderupgradeResultFeedback JSONException.");
        }
        return buildEncryptedRequest(postData,uri,context,false,"");
    }

    /**
     * Encrypts an install result body for /feedback/v2 exactly as given. json must be non-null
     * because its toString is logged.
     */
    public static Request buildOtaInstallResultRqFromJson(Context context, JSONObject json) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/feedback/v2");
        Logger.d(TAG, "RequestBuilderbuildOTAInstallResultRq uri = " + uri.toString());
        Logger.d(TAG, "buildOTAInstallResultRq origin json string = " + json.toString());
        return buildEncryptedRequest(json, uri, context, false, "");
    }

    /**
     * Reports opex package download results to /opexFeedback/v1. A result of 1 means DOWNLOAD_SUCC
     * and any other value means DOWNLOAD_FAIL, and the raw result is also sent as failedType. Both
     * a null package list and any exception return null, because the request is built inside the
     * try.
     */
    public static Request buildOpexDownloadResultRq(int result, Context context, ArrayList component) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/opexFeedback/v1");
        Logger.d(TAG, "RequestBuilderbuildOpexDownloadResultRq uri = " + uri.toString());

        JSONObject postData = new JSONObject();
        try {
            postData.put("deviceId", DeviceIdHelper.getOpenId(context));
            PackageListInfo opexPackageInfo = DbHelper.getInstance().getOpexPackageList();
            if (opexPackageInfo == null) {
                Logger.d(TAG, "RequestBuilderbuildOpexDownloadResultRq info is null");
                return null;
            }
            ArrayList<String> versionCodes = opexPackageInfo.versionCodes;
            // Iterates versionCodes and reads aids at the same index, so aids must be at least as
            // long. component is sent as its String.valueOf text, such as "[a, b]" for a
            // two-element list, or "null".
            for (int i = 0; i < versionCodes.size(); i++) {
                JSONObject eventList = new JSONObject();
                eventList.put("type", result == 1 ? "DOWNLOAD_SUCC" : "DOWNLOAD_FAIL");
                eventList.put("time", System.currentTimeMillis());
                JSONObject eventInfo = new JSONObject();
                eventInfo.put("aid", opexPackageInfo.aids.get(i));
                eventInfo.put("oldVersionCode", "");
                eventInfo.put("versionCode", versionCodes.get(i));
                eventInfo.put("otaVersion", DeviceInfo.getOtaVersion());
                eventInfo.put("model", DeviceInfo.getModel());
                eventInfo.put("channel", "OTA");
                eventInfo.put("brand", Build.BRAND);
                eventInfo.put("failedType", result);
                eventInfo.put("failedMsg", "");
                eventInfo.put("failedComponentInfo", String.valueOf(component));
                eventList.put("eventInfo", eventInfo);
                postData.put("eventList", eventList);
            }
            // Stored as plain JSON before encryption, after the loop has filled the body.
            PersistentPrefStore.getInstance().writeValue("opex_download_result_feedback", postData.toString());
            Logger.dj(TAG, "buildOpexDownloadResultRq origin json string = " + postData, null);
            return buildEncryptedRequest(postData,uri,context,false,"");
        } catch (Exception exception) {
            Logger.e(TAG, "RequestBuilderbuildOpexDownloadResultRq Exception." + exception);
        }
        return null;
    }

    /**
     * Parses json back into an object and encrypts it for /opexFeedback/v1. Any parse or build
     * failure is logged and null is returned.
     */
    public static Request buildOpexDownloadResultRqFromJson(Context context, String json) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/opexFeedback/v1");
        Logger.d(TAG, "RequestBuilderbuildOpexDownloadResultRq uri = " + uri.toString());
        JSONObject postData;
        Request request = null;
        try {
            postData = new JSONObject(json);
            Logger.dj(TAG, "buildOpexDownloadResultRq origin json string = " + postData, null);
            request = buildEncryptedRequest(postData, uri, context, false, "");
        } catch (Exception e) {
            Logger.e(TAG, "RequestBuilderbuildOpexDownloadResultRq JSONException." + e);
        }
        return request;
    }

    /**
     * Same as the download variant except that only JSONException is caught, so other exceptions
     * reach the caller.
     */
    public static Request buildOpexMountResultRqFromJson(Context context, String json) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/opexFeedback/v1");
        Logger.d(TAG, "RequestBuilderbuildOPEXMountResultRq uri = " + uri.toString());
        JSONObject postData;
        Request request = null;
        try {
            postData = new JSONObject(json);
            Logger.dj(TAG, "buildOpexMountResultRq origin json string = " + postData.toString(), null);
            request = buildEncryptedRequest(postData, uri, context, false, "");
        } catch (JSONException e) {
            Logger.e(TAG, "RequestBuilderbuildOPEXMountResultRq JSONException." + e);
        }
        return request;
    }

    /**
     * Builds MOUNT_SUCC or MOUNT_FAIL events from the MountResult items, with each item's business
     * code, version and failure details. With an empty list the body holds only deviceId, and
     * nothing is stored under "opex_mount_result_feedback". A JSONException returns null.
     */
    public static Request buildOpexMountResultRq(Context context, ArrayList<OpexPackageHelper.MountResult> opexItem) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/opexFeedback/v1");
        Logger.d(TAG, "RequestBuilderbuildOPEXMountResultRq uri = " + uri.toString());
        Request request = null;
        try {
            JSONObject postData = new JSONObject();
            postData.put("deviceId", DeviceIdHelper.getOpenId(context));
            for (int i = 0; i < opexItem.size(); i++) {
                JSONObject eventList = new JSONObject();
                eventList.put("type", opexItem.get(i).isSuccess() ? "MOUNT_SUCC" : "MOUNT_FAIL");
                eventList.put("time", System.currentTimeMillis());
                JSONObject eventInfo = new JSONObject();
                eventInfo.put("aid", opexItem.get(i).getBusinessCode());
                eventInfo.put("oldVersionCode", "");
                eventInfo.put("versionCode", opexItem.get(i).getVersionCode());
                eventInfo.put("otaVersion", DeviceInfo.getOtaVersion());
                eventInfo.put("model", DeviceInfo.getModel());
                eventInfo.put("channel", "OTA");
                eventInfo.put("brand", Build.BRAND);
                eventInfo.put("failedType", opexItem.get(i).getFailedType());
                eventInfo.put("failedMsg", opexItem.get(i).getFailedMsg());
                eventList.put("eventInfo", eventInfo);
                postData.put("eventList", eventList);
                PersistentPrefStore.getInstance().writeValue("opex_mount_result_feedback", postData.toString());
            }
            Logger.dj(TAG, "buildOpexMountResultRq origin json string = " + postData.toString(), null);
            request = buildEncryptedRequest(postData,uri,context,false,"");
        } catch (JSONException e) {
            Logger.e(TAG, "RequestBuilderbuildOPEXMountResultRq JSONException." + e);
        }
        return request;
    }

    /**
     * Encrypts a download result body for /feedback/v2 exactly as given, with no fields added or
     * stored.
     */
    public static Request buildOtaDownloadResultRqFromJson(Context context, JSONObject json) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/feedback/v2");
        Logger.d(TAG, "RequestBuilderbuildOtaDownloadResultRq uri = " + uri.toString());
        Logger.d(TAG, "buildOtaDownloadResultRq origin json string = " + json.toString());
        return buildEncryptedRequest(json, uri, context, false, "");
    }

    /**
     * Builds the DOWN_SUCC or DOWN_FAIL report. For an enterprise update both versions are
     * replaced: old is the current OTA version and future is that version plus "+Enterprise".
     * Unlike the install and shelf reports, the body is stored in DefaultPrefStore rather than
     * PersistentPrefStore, under "download_result_feedback".
     */
    public static Request buildOtaDownloadResultRq(Context context, boolean isSuccessful, int errorType, String ids, boolean isEnterpriseUpdate) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/feedback/v2");
        Logger.d(TAG, "RequestBuilderbuildOtaDownloadResultRq uri = " + uri.toString());
        JSONObject postData = new JSONObject();
        try {
            postData.put("optCode", isSuccessful ? "DOWN_SUCC" : "DOWN_FAIL");
            postData.put("time", System.currentTimeMillis());
            postData.put("deviceId", DeviceIdHelper.getOpenId(context));
            JSONObject devInfoJson = new JSONObject();
            String oldOtaVersion = DefaultPrefStore.getInstance().getString("old_otaVersion");
            String dbNewOtaVersion = DefaultPrefStore.getInstance().getString("new_otaVersion");
            // averageSpeed holds the stored total_download_time divided by 1000 with long
            // division, so 45500 becomes 45 and the -1 default becomes 0. It is passed with the
            // downloaded size to DownloadUtils.formatSpeed for avgDownloadSpeed.
            long averageSpeed = DefaultPrefStore.getInstance().getLongOrDefault("total_download_time",-1L) / 1000L;
            long totalSize = DbHelper.getInstance().getDownloadedSize();
            if(isEnterpriseUpdate){
                oldOtaVersion = DeviceInfo.getOtaVersion();
                dbNewOtaVersion = oldOtaVersion + "+Enterprise";
            }
            // The stored failure URL is used twice: it is sent as downLoadFailureUrl and serves as
            // the input when the CDN vendor has to be derived.
            String downLoadFailureUrl = DefaultPrefStore.getInstance().getString("downLoadFailureUrl");//关键字段：下载失败的链接
            String cdnVendor = DefaultPrefStore.getInstance().getString("cdn_header_field");
            // CDNVendor is the stored "cdn_header_field" when present; only an empty value falls
            // back to OtaCommonUtil.getCdnVendor on the failure URL.
            if (TextUtils.isEmpty(cdnVendor)) {
                cdnVendor = OtaCommonUtil.getCdnVendor(downLoadFailureUrl);
            }
            //devInfo
            devInfoJson.put("oldOtaVersion", oldOtaVersion);
            devInfoJson.put("futureOtaVersion", dbNewOtaVersion);
            postData.put("devInfo", devInfoJson);

            //eventInfo
            JSONObject eventInfoJson = new JSONObject();
            eventInfoJson.put("errorType", errorType);
            eventInfoJson.put("errorKey", "");
            eventInfoJson.put("isRooted", OtaCommonUtil.isVerityNotEnforced());
            // components and updateComponents are sent as empty strings in this report; the failed
            // component ids travel in failedComponentInfo.
            eventInfoJson.put("components", "");
            eventInfoJson.put("updateComponents", "");
            eventInfoJson.put("isRecruit", OtaCommonUtil.hasRecruitId());
            eventInfoJson.put("autoDownload", DefaultPrefStore.getInstance().getBooleanOrDefault("auto_download", false));

            //下载失败组件信息
            eventInfoJson.put("failedComponentInfo", ids);
            //下载失败时间
            long currentTime = System.currentTimeMillis();
            // Formatted as year-month-day hour:minute:second using the device's default time zone
            // and locale, while time above is epoch milliseconds.
            eventInfoJson.put("downLoadFailureTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentTime));
            //关键字段：下载失败的链接
            eventInfoJson.put("downLoadFailureUrl", downLoadFailureUrl);
            eventInfoJson.put("brand", DeviceInfo.getBrand());
            eventInfoJson.put("CDNVendor", cdnVendor);
            eventInfoJson.put("networkType", OtaCommonUtil.getNetworkTypeName(context));
            eventInfoJson.put("avgDownloadSpeed", DownloadUtils.formatSpeed(averageSpeed, totalSize));

            addOsVersionParams(context, eventInfoJson);
            // JSONObject.put replaces the brand set from DeviceInfo.getBrand earlier, so
            // Build.BRAND is the value that is sent.
            eventInfoJson.put("brand", Build.BRAND);
            eventInfoJson.put("isEnterpriseUpdate", isEnterpriseUpdate);
            if (isEnterpriseUpdate) {
                eventInfoJson.put("orderId",UpgradeCodeUtil.getOrderId());
            }
            postData.put("eventInfo", eventInfoJson);
            DefaultPrefStore.getInstance().writeValue("download_result_feedback", postData.toString());
            Map<String, String> logInfoMap = new HashMap<String, String>();
            logInfoMap.put(oldOtaVersion, OtaCommonUtil.getSha256OfString(oldOtaVersion));
            logInfoMap.put(dbNewOtaVersion, OtaCommonUtil.getSha256OfString(dbNewOtaVersion));

            Logger.dj(TAG, "buildOtaDownloadResultRq origin json string = " + postData, logInfoMap);
        } catch (Exception exception) {
            Logger.e(TAG, "RequestBuilderupgradeResultFeedback JSONException." + exception);
        }
        return buildEncryptedRequest(postData,uri,context,false,"");
    }

    /**
     * Reports the push registration id stored as "ota_register_trigger_id" together with the
     * security patch levels. It also sends the components array from buildComponentsArray, which
     * is included even when it is empty.
     */
    public static Request buildPushRegisterIdResultRq(Context context) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/feedback/v2");
        Logger.d(TAG, "RequestBuilderbuildPushRegisterIdResultRq uri = " + uri.toString());
        JSONObject postData = new JSONObject();
        try {
            postData.put("optCode", "REGISTER_ID");
            postData.put("time", System.currentTimeMillis());
            postData.put("deviceId", DeviceIdHelper.getOpenId(context));

            JSONObject devInfoJson = new JSONObject();
            devInfoJson.put("otaVersion",DeviceInfo.getOtaVersion());
            devInfoJson.put("registrationId", PersistentPrefStore.getInstance().getString("ota_register_trigger_id"));
            postData.put("devInfo", devInfoJson);

            JSONObject eventInfoJson = new JSONObject();
            // Both security patch values come from DeviceInfo and are also sent by
            // buildQueryOtaUpdateRq, at the top level there instead of inside eventInfo.
            eventInfoJson.put("securityPatch",DeviceInfo.getSecurityPatch());
            eventInfoJson.put("securityPatchVendor",DeviceInfo.getSecurityPatchVendor());
            JSONArray components = buildComponentsArray();
            eventInfoJson.put("components", components);
            postData.put("eventInfo", eventInfoJson);
            Logger.dj(TAG, "report register: " + postData.toString(), null);
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.e(TAG, "RequestBuilderbuildPushRegisterIdResultRq JSONException.");
        }
        return buildEncryptedRequest(postData,uri,context,false,"");
    }

    /**
     * Sends a caller-built push result body. It is stored under "push_result_feedback" before
     * encryption, so the store holds plain JSON. postData must be non-null.
     */
    public static Request buildPushResultFeedbackRq(Context context, JSONObject postData) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/pushFeedback");
        Logger.d(TAG, "RequestBuilderbuildPushResultFeedbackRq uri = " + uri.toString());

        PersistentPrefStore.getInstance().writeValue("push_result_feedback", postData.toString());
        Logger.dj(TAG, "buildPushResultFeedbackRq origin json string = " + postData.toString(), null);
        return buildEncryptedRequest(postData,uri,context,false,"");
    }

    /**
     * Queries /description/v2 with bigVersion 1 when "is_cross_version_upgrade" is stored as true,
     * and 0 otherwise. isCheck is true, so addHeaders may report a previous or pending OTA version
     * in the otaVersion header.
     */
    public static Request buildQueryOtaDescriptionRq(Context context) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/description/v2");
        Logger.d(TAG, "RequestBuilderbuildQueryOTADecriptionRq uri = " + uri.toString());
        JSONObject postData = new JSONObject();
        try {
            postData.put("mode", OtaCommonUtil.getOtaTestFlag());// add mode
            postData.put("bigVersion", PersistentPrefStore.getInstance().getBooleanOrDefault("is_cross_version_upgrade", false) ? 1 : 0);
            postData.put("deviceId", DeviceIdHelper.getOpenId(context));
            String maskOtaVersion = (String) PersistentPrefStore.getInstance().readValue("mask_ota_version", DeviceInfo.getOtaVersion());
            postData.put("maskOtaVersion", maskOtaVersion);
            // add recruitId
            String recruitId = PersistentPrefStore.getInstance().getString("record_recruitId");
            if (!TextUtils.isEmpty(recruitId)) {
                Logger.d(TAG, "add recruitId: " + recruitId);
                postData.put("recruitId", recruitId);
            }
            postData.put("h5LinkVersion", 5);

            Logger.dj(TAG, "buildQueryOTADecriptionRq origin json string = " + postData, null);
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.e(TAG, "RequestBuilderqueryOTAUpdate JSONException.");
        }
        return buildEncryptedRequest(postData,uri,context,true,"");
    }

    /**
     * Builds the main update check for /update/v5. Besides device state, the body holds the cota,
     * opex and sota sub-objects and the versions cached by earlier checks. The mode argument
     * drives the mode header. OtaReporter.reportStartCheck is called while the body is built, so
     * it runs even if encryption or header building fails later, and it is skipped if an earlier
     * put throws.
     */
    public static Request buildQueryOtaUpdateRq(Context context, String mode) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/update/v5");
        Logger.d(TAG, "RequestBuilderbuildQueryOTAUpdateRq uri = " + uri.toString());
        JSONObject postData = new JSONObject();
        try {
            // These lines only log the raw entry count, which can differ from the array built next
            // because buildComponentsArray drops empty entries.
            String[] components = DeviceInfo.getComponentList().split(",");
            int componentLen = components.length;
            Logger.d(TAG, "components num: " + componentLen);

            JSONArray componentJsons = buildComponentsArray();
            // components is left out entirely when no entry survives, unlike the register report,
            // which always sends the array.
            if (componentJsons.length() > 0) {
                postData.put("components", componentJsons);
            }
            postData.put("mode",OtaCommonUtil.getOtaTestFlag());
            postData.put("time", System.currentTimeMillis());

            if (UpgradeCodeUtil.isUpdateForbidden(context)) {
                postData.put("forbiddenUpdate", "1");
            }
            // isRooted is sent as "1" or "0", while isLocked goes in as whatever
            // OtaCommonUtil.isBootloaderLocked returns.
            boolean isRooted = OtaCommonUtil.isVerityNotEnforced();
            postData.put("isRooted", isRooted ? "1" : "0");
            postData.put("isLocked", OtaCommonUtil.isBootloaderLocked());

            boolean updatefailed = PersistentPrefStore.getInstance().getBooleanOrDefault("last_install_failed",false);
            // type is "1" when verity is not enforced or AbUpdateUtils.isMergeVerified holds.
            // Otherwise it is "1" after a stored "last_install_failed" or when isRooted is true,
            // and "0" in all other cases.
            if (OtaCommonUtil.isVerityNotEnforced() || AbUpdateUtils.isMergeVerified()){
                postData.put("type", "1");
            } else {
                postData.put("type", (updatefailed || isRooted) ? "1" : "0");
            }
            postData.put("registrationId", PersistentPrefStore.getInstance().getString("ota_register_trigger_id"));
            postData.put("securityPatch",DeviceInfo.getSecurityPatch());
            postData.put("securityPatchVendor",DeviceInfo.getSecurityPatchVendor());
            // add recruitId
            String recruitId = PersistentPrefStore.getInstance().getString("record_recruitId");
            if (!TextUtils.isEmpty(recruitId)) {
                Logger.d(TAG, "add recruitId: " + recruitId);
                postData.put("recruitId", recruitId);
            }
            // strategyVersion is the same stored value that addHeaders checks to choose between
            // client_auto and server_auto.
            String strategyVersion = PersistentPrefStore.getInstance().getString("check_cycle_stregy_version");
            postData.put("strategyVersion", strategyVersion);//策略版本

            JSONObject cota = new JSONObject();
            String cotaVersion = CotaManager.getCotaVersion();
            cota.put("cotaVersion", cotaVersion);
            String cotaOtaVersion = CotaManager.getCotaVersionName();
            cota.put("cotaVersionName", cotaOtaVersion);
            String cotaReleaseType = CotaManager.getBuildType();
            cota.put("buildType", cotaReleaseType);//版本号的类型
            postData.put("cota",cota);

            JSONObject opex = new JSONObject();
            // opex.check carries OpexPackageHelper.getCheckStatus as an integer.
            int checkStstus = OpexPackageHelper.getCheckStatus();
            opex.put("check", checkStstus);
            postData.put("opex", opex);

            // The sota object repeats the shelf protocol fields of buildCheckShelfOtaRq and adds
            // the OTA update time and framework version.
            JSONObject sota = new JSONObject();
            sota.put("sotaProtocolVersion", "2");
            String sotaversion = ShelfOtaUtils.getCurrentSotaVersion();
            sota.put("sotaVersion", sotaversion);
            long ota_update_time = ShelfOtaUtils.getOtaUpdateTime();
            sota.put("otaUpdateTime", ota_update_time);
            sota.put("updateViaReboot", 2);
            String framework_version = DeviceInfo.getFrameworkVersion();
            sota.put("frameworkVer", framework_version);
            postData.put("sota", sota);


            //升级开始检测上报
            OtaReporter.reportStartCheck(context,mode,(String) postData.get("type"));

            // otaAppVersion is a fixed number, and duid comes from DeviceIdHelper.getDeviceId,
            // separate from the open id in deviceId.
            postData.put("otaAppVersion", 18001002);
            postData.put("deviceId", DeviceIdHelper.getOpenId(context));
            postData.put("duid",DeviceIdHelper.getDeviceId(context));
            postData.put("h5LinkVersion", 5);
            Logger.d(TAG, "h5 link version : 5");

            JSONObject cacheVersion = new JSONObject();
            // cacheVersion reports versions remembered from earlier checks. Unset times are sent
            // as -1.
            String newOtaVersionId = PersistentPrefStore.getInstance().getString("pre_new_ota_version_id");
            String newOtaVersion = PersistentPrefStore.getInstance().getString("pre_new_ota_version");
            long newOtaTime = PersistentPrefStore.getInstance().getLongOrDefault("check_new_ota_version_time",-1L );
            cacheVersion.put("id", newOtaVersionId);
            cacheVersion.put("otaVersion", newOtaVersion);
            cacheVersion.put("checkOtaVersionTime", newOtaTime);

            // The sota cache fields are read from their own keys, separate from the OTA ones
            // above.
            String newSotaVersion = PersistentPrefStore.getInstance().getString("pre_new_sota_version");
            long newSotaTime = PersistentPrefStore.getInstance().getLongOrDefault("check_New_Sota_Version_Time",-1L );
            cacheVersion.put("sotaVersion", newSotaVersion);
            cacheVersion.put("checkSotaVersionTime", newSotaTime);
            postData.put("cacheVersion", cacheVersion);
            Logger.dj(TAG, "buildQueryOTAUpdateRq origin json string = " + postData, null);
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.e(TAG, "queryOTAUpdate JSONException.");
        }
        return buildEncryptedRequest(postData,uri,context,false,mode);
    }

    /**
     * Plain, unencrypted JSON like buildCheckRecruitPromoteRq, using the raw device id passed
     * through ParamDecoder.encryptAes. A failure while filling the body is logged, and the
     * request is still built from the fields added so far.
     */
    public static Request buildRecruitInfoRq(Context context) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.recruitTypeUrl, "/recruit/checkV2");
        Logger.d(TAG, "buildRecruitInfoRq uri = " + uri.toString());

        JSONObject localJSONObject = new JSONObject();
        try {
            localJSONObject.put("otaVersion", DeviceInfo.getOtaVersion());
            localJSONObject.put("model", DeviceInfo.getModel());
            localJSONObject.put("mode", OtaCommonUtil.getOtaTestFlag());
            // trackRegion, region and the account field are fixed literals, not values read from
            // the device.
            localJSONObject.put("trackRegion", "undefined");
            localJSONObject.put("region", "");
            localJSONObject.put("language", OtaCommonUtil.getLanguageTag(context));
            // Unlike buildCheckRecruitPromoteRq, the device id is DeviceInfo.getRawDeviceId, and a
            // failure in getting or encoding it aborts the rest of the fields instead of falling
            // back to an empty value.
            localJSONObject.put("deviceId", ParamDecoder.encryptAes(DeviceInfo.getRawDeviceId(context)));
            localJSONObject.put("oppoAccount", "userAccountSsoid");
            // prjNum is read from the "ro.separate.soft" system property, with an empty string
            // when it is unset.
            localJSONObject.put("prjNum", SystemProperties.get("ro.separate.soft", ""));
            localJSONObject.put("nvCarrier",DeviceInfo.getNvCarrier());

        } catch (Exception e) {
            Logger.e(TAG, " buildRecruitInfoRq JSONException: " + e);
        }
        Logger.dj(TAG, "buildRecruitInfoRq localJSONObject = " + localJSONObject, null);

        Request request = null;
        try {
            // 请求体
            Request.Builder builder = new Request.Builder();

            MediaType mediaType = MediaType.get("application/json; charset=utf-8");
            // A null toString result returns null before any body is created.
            if (localJSONObject.toString() == null) {
                return null;
            }
            RequestBody requestBody = RequestBody.create(mediaType, localJSONObject.toString());
            builder.url(uri.toString());
            builder.post(requestBody);

            request = builder.build();
        } catch (Exception e) {
            Logger.e(TAG, "buildRecruitInfoRq build Exception: " + e);
        }
        return request;
    }

    /**
     * Posts the same plain body as buildRecruitInfoRq, but to /recruit/systemUpdateCard. A failure
     * while filling a field is logged, and the request is still built from the fields already put,
     * with no headers added.
     */
    public static Request buildRecruitTypeRq(Context context) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.recruitTypeUrl, "/recruit/systemUpdateCard");
        Logger.d(TAG, "buildRecruitTypeRq uri = " + uri.toString());


        JSONObject localJSONObject =new JSONObject();
        try{
            localJSONObject.put("otaVersion", DeviceInfo.getOtaVersion());
            localJSONObject.put("model",DeviceInfo.getModel());
            localJSONObject.put("mode", OtaCommonUtil.getOtaTestFlag());
            localJSONObject.put("trackRegion","undefined");
            localJSONObject.put("region","");
            localJSONObject.put("language",OtaCommonUtil.getLanguageTag(context));
            // deviceId is DeviceInfo.getRawDeviceId passed through ParamDecoder.encryptAes. An
            // exception here skips prjNum and nvCarrier.
            localJSONObject.put("deviceId",ParamDecoder.encryptAes(DeviceInfo.getRawDeviceId(context)));
            localJSONObject.put("oppoAccount","userAccountSsoid");
            localJSONObject.put("prjNum",SystemProperties.get("ro.separate.soft", ""));
            localJSONObject.put("nvCarrier",DeviceInfo.getNvCarrier());

        }catch(Exception e){
            Logger.e(TAG, " buildRecruitTypeRq JSONException: "+e);
        }
        Logger.dj(TAG, "RecruitTypeRq localJSONObject = " + localJSONObject, null);

        Request request = null;
        try {
            Request.Builder builder = new Request.Builder();

            MediaType mediaType = MediaType.get("application/json; charset=utf-8");
            // Guards against a null toString result by returning null before the body is created;
            // a failure while building is logged and also leaves the result null.
            if(localJSONObject.toString() == null){
                return null;
            }
            RequestBody requestBody = RequestBody.create(mediaType, localJSONObject.toString());
            builder.url(uri.toString());
            builder.post(requestBody);

            request = builder.build();
        } catch (Exception e) {
            Logger.e(TAG, "buildRecruitTypeRq build Exception: "+e);
        }
        return request;
        }

    /** 用于post请求报文加密，该方法既具有加密功能，也具有设置请求头功能 **/
    private static Request buildEncryptedRequest(JSONObject postData, URI uri, Context context,boolean needCheckEncrypt,String mode) {
        Request request = null;
        CryptoCipher cipher = CryptoPool.acquire();
        try {
            JSONObject encryptedPostData = OtaStrategy.encryptJson(postData, cipher);
            request = buildRequest(uri, encryptedPostData, context, needCheckEncrypt, mode, cipher);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CryptoPool.release(cipher);
        }
        return request;
    }

    /**
     * Parses a shelf feedback JSON string, writes it back to "shelf_result_feedback" and encrypts
     * it for /sotaFeedback/v1. A parse failure returns null and stores nothing.
     */
    public static Request buildShelfOtaFeedbackRqFromJson(Context context, String json) {
        URI uri = LogMessageBuilder.buildUri(new StringBuilder(), ServerConfig.baseUrl, "/sotaFeedback/v1");
        Logger.d(TAG, "RequestBuilderbuildCheckShelfOtaDownRq uri = " + uri.toString());


        JSONObject postData = null;
        Request request = null;
        try {
            postData = new JSONObject(json);
            PersistentPrefStore.getInstance().writeValue("shelf_result_feedback", postData.toString());
            Logger.dj(TAG, "buildCheckShelfOtaRq origin json string = " + postData.toString(), null);
            request = buildEncryptedRequest(postData, uri, context, false, "");
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.e(TAG, "RequestBuilderbuildCheckShelfOtaDownRq JSONException.");
        }
        return request;
    }
}
