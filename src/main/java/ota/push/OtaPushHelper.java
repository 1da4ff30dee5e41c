/*
 * Takes OTA push messages as JSON, checks whether each one fits this device, and turns an accepted
 * one into a delayed service alarm or an immediate wipe of update data. handlePushMessage runs
 * checkPushInfo, which tests version, device-id range and product name, and then executeAction,
 * which compares the pushed version with the current and stored update versions. Both steps send
 * their outcome through buildJson and reportPushResult. cancelAutoDownload can remove alarms set
 * by setOtaPushActionAlarm because it builds matching intents. onRegister stores the push
 * registration id in PersistentPrefStore, and buildJson reads it back from there.
 */
package ota.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.mcssdk.utils.Utils;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.push.OtaPushService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ota.core.DeviceIdHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import app.prefs.PrefManager;
import app.prefs.SharedPrefsStore;
import app.sota.ShelfOtaUtils;
import ota.report.OtaReporter;

import ota.util.DeviceInfo;
import ota.util.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OtaPushHelper implements com.heytap.mcssdk.callback.PushCallback {

    /**
     * Stays null until registerPush finds a push package that passes all three of its checks.
     */
    private com.heytap.mcssdk.a_2 pushClient = null;

    private Context context;

    public OtaPushHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds {optCode, data:{messageId, deviceId, brand, time, extra:{msgCode, msg, regId}}}. msg
     * is the text PushResultMessages.messageMap holds for msgCode, and regId is the last stored
     * registration id. This class passes 0 for success, -40 for a version mismatch, -50 for the
     * device-id range, -60 for the product name and -70 when the update state does not match. Any
     * exception returns null, and reportPushResult still sends that null as its data extra.
     */
    public static String buildJson(Context context, String optCode, int msgCode, String messageID) {
        JSONObject jsonObject = new JSONObject();
        try {
            String regId = PersistentPrefStore.getInstance().getString("ota_register_trigger_id");
            jsonObject.put("optCode", optCode);

            JSONObject dataJson = new JSONObject();
            dataJson.put("messageId", messageID);
            String deviceId = DeviceIdHelper.getDeviceId(context);
            dataJson.put("deviceId", deviceId);
            dataJson.put("brand", DeviceInfo.getBrand());
            dataJson.put("time", System.currentTimeMillis());

            JSONObject extraJson = new JSONObject();
            extraJson.put("msgCode", msgCode);
            extraJson.put("msg", PushResultMessages.messageMap.get(msgCode));
            extraJson.put("regId", regId);
            dataJson.putOpt("extra", extraJson);

            jsonObject.putOpt("data", dataJson);
            Logger.debugMasked("OtaPushHelper", "buildJson json string = " + jsonObject.toString(), null);
        } catch (Exception e) {
            Logger.error("OtaPushHelper", "OtaPushHelperbuildJson exception " + e.toString());
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * Enterprise queries are scheduled with no version check and no result report. Every other
     * action is first recorded with OtaReporter and then decided on the third '_' field of three
     * versions: the current one, the stored new one and the expected one. It is answered with
     * CLIENT_SUCCESS or CLIENT_FAIL -70. An action type the switch does not name stops after the
     * trigger record, and nothing is sent.
     */
    private void executeAction(OtaPushInfo info, String messageID) {
        Logger.debug("OtaPushHelper", "execute action Of ota push json.");
        String actionType = info.getActionType();
        int randomTime = info.getRandomTime();
        Context context = this.context;
        int newVerValue = Integer.MAX_VALUE;

        if ("queryEnterpriseOtaUpdate".equals(actionType)) {
            setOtaPushActionAlarm(context, "queryEnterpriseOtaUpdate", randomTime);
            return;
        }

        String expectVersion = info.getExpectOtaVersion();
        String expectSota = info.getExpectSotaVersion();
        int expectVersionValue = parseVersionCode(expectVersion);
        String nowVersion = OtaCommonUtil.getCurrentOtaVersion(context);
        int nowVerValue = parseVersionCode(nowVersion);

        OtaReporter.reportPushActionTrigger(context, actionType, 1, 0);

        // update_state reads as -1 when unset. The branches below test for states up to 1 and for
        // states 1, 3 and 5.
        int i = DefaultPrefStore.getInstance().getInt(-1, "update_state");
        String newVer = DefaultPrefStore.getInstance().getString("new_otaVersion");
        // newVerValue is parsed only when update_state is 0 or more; below that the stored new
        // version is ignored.
        if (i >= 0) {
            newVerValue = parseVersionCode(newVer);
        }

        HashMap<String, String> keyValues = new HashMap<>();
        keyValues.put(newVer, OtaCommonUtil.maskString(newVer));
        keyValues.put(expectVersion, OtaCommonUtil.maskString(expectVersion));
        Logger.debugMasked("OtaPushHelper", "downloadInfo.newVer: " + newVer + " expectVersion: " + expectVersion + " downloadInfo.state:" + i, keyValues);
        switch (actionType) {
            case "queryOtaUpdate":
                // With no stored new version the current version decides. For example, current
                // 'a_b_10_c' and expected 'a_b_12_c' give 10 < 12, so a query is scheduled and
                // success is reported.
                if (TextUtils.isEmpty(newVer)) {
                    if (nowVerValue < expectVersionValue) {
                        setOtaPushActionAlarm(context, "queryOtaUpdate", randomTime);
                        reportPushResult(context, buildJson(context, "CLIENT_SUCCESS", 0, messageID));
                        return;
                    }
                } else if (i <= 1 && newVerValue < expectVersionValue) {
                    setOtaPushActionAlarm(context, "queryOtaUpdate", randomTime);
                    reportPushResult(context, buildJson(context, "CLIENT_SUCCESS", 0, messageID));
                    return;
                }
                reportPushResult(context, buildJson(context, "CLIENT_FAIL", -70, messageID));
                break;
            case "downloadOta":
                // Uses the same tests as queryOtaUpdate, but a newer expected version schedules a
                // query-before-download and also saves the expected code under
                // ota_push_expect_version_code.
                if (TextUtils.isEmpty(newVer)) {
                    if (nowVerValue < expectVersionValue) {
                        setOtaPushActionAlarm(context, "queryOtaUpdateBeforeDownload", randomTime);
                        PersistentPrefStore.getInstance().putInt(expectVersionValue, "ota_push_expect_version_code");
                        reportPushResult(context, buildJson(context, "CLIENT_SUCCESS", 0, messageID));
                        return;
                    }
                    reportPushResult(context, buildJson(context, "CLIENT_FAIL", -70, messageID));
                    return;
                }

                if (i <= 1 && newVerValue < expectVersionValue) {
                    setOtaPushActionAlarm(context, "queryOtaUpdateBeforeDownload", randomTime);
                    PersistentPrefStore.getInstance().putInt(expectVersionValue, "ota_push_expect_version_code");
                    reportPushResult(context, buildJson(context, "CLIENT_SUCCESS", 0, messageID));
                    return;
                }

                // This test is reached when update_state is above 1 or the stored version is not
                // older than the expected one. The download itself is scheduled only on an exact
                // match with state 1, 3 or 5, for example stored 12, expected 12, state 3.
                if ((i == 1 || i == 5 || i == 3) && newVerValue == expectVersionValue) {
                    setOtaPushActionAlarm(context, "downloadOta", randomTime);
                    reportPushResult(context, buildJson(context, "CLIENT_SUCCESS", 0, messageID));
                    return;
                }
                reportPushResult(context, buildJson(context, "CLIENT_FAIL", -70, messageID));
                break;
            case "clearOta":
                if (newVerValue != expectVersionValue) {
                    reportPushResult(context, buildJson(context, "CLIENT_FAIL", -70, messageID));
                    return;
                }

                // These steps run only after the equality test above. Download info, files and
                // status are wiped and push_clear_data is set before success is reported and a
                // fresh check in push mode starts.
                OtaCommonUtil.clearDownloadInfo(context);
                OtaCommonUtil.clearDownloadFiles(context, true);
                OtaCommonUtil.clearUpdateStatus(context);
                Logger
                        .debug("OtaPushHelper", "downloadInfo.newVer: " + newVer + " expectVersion: " + expectVersion);
                PersistentPrefStore.getInstance().putBoolean("push_clear_data", true);
                reportPushResult(context, buildJson(context, "CLIENT_SUCCESS", 0, messageID));
                Intent intent1 = new Intent("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE");
                intent1.putExtra("query_update_mode", "push");
                Intent newIntent = OtaCommonUtil.toExplicitIntent(context, intent1);
                if (newIntent != null) {
                    newIntent.setPackage("com.oplus.ota");
                    context.startService(newIntent);
                }
                break;
            // Unlike clearOta, this branch sends no push result on any path. It returns quietly on
            // an empty stored path list, an empty expected SOTA version, a parse error, or an
            // expected version not in the list. Otherwise it wipes and rechecks the same way.
            case "clearSota":
                String sotaVersion = DefaultPrefStore.getInstance().getString("new_shelf_version_path_array");

                if (TextUtils.isEmpty(sotaVersion) || TextUtils.isEmpty(expectSota)) {
                    return;
                }

                keyValues = new HashMap<>();
                keyValues.put(sotaVersion, OtaCommonUtil.maskString(sotaVersion));
                keyValues.put(expectSota, OtaCommonUtil.maskString(expectSota));
                Logger.debugMasked("OtaPushHelper", "sotaVersionPath: " + sotaVersion + " expectSota: " + expectSota, keyValues);

                List<String> sotaVersionPathList;
                try {
                    sotaVersionPathList = ShelfOtaUtils.parseJsonStringList(sotaVersion);
                } catch (JSONException e) {
                    Logger.debug("OtaPushHelper", "parse sotaVersionPathList error " + e);
                    return;
                }

                if (!sotaVersionPathList.contains(expectSota)) {
                    return;
                }

                OtaCommonUtil.clearDownloadInfo(context);
                OtaCommonUtil.clearDownloadFiles(context, true);
                OtaCommonUtil.clearUpdateStatus(context);
                PersistentPrefStore.getInstance().putBoolean("push_clear_data", true);
                Intent querySotaIntent = new Intent("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE");
                querySotaIntent.putExtra("query_update_mode", "push");
                Intent intent = OtaCommonUtil.toExplicitIntent(context, querySotaIntent);
                if (intent != null) {
                    intent.setPackage("com.oplus.ota");
                    context.startService(intent);
                }
                break;
        }
    }

    /**
     * Sends the JSON string as the data extra of an OTA_REPORT_PUSH_RESULT service intent. Nothing
     * is sent when toExplicitIntent returns null.
     */
    public static void reportPushResult(Context context, String response) {
        Intent querySotaIntent = new Intent("oplus.intent.action.OTA_REPORT_PUSH_RESULT");
        Intent intent = OtaCommonUtil.toExplicitIntent(context, querySotaIntent);
        if (intent != null) {
            Bundle bundle = new Bundle();
            bundle.putString("data", response);
            intent.putExtras(bundle);
            intent.setPackage("com.oplus.ota");
            context.startService(intent);
        }
    }

    /**
     * Returns the third '_'-separated field as an int, for example 'a_b_42_c' gives 42. Null,
     * empty, or fewer than four fields give Integer.MAX_VALUE, which counts as newer than any
     * parsable version in executeAction. A non-numeric field throws NumberFormatException, and
     * that exception reaches handlePushMessage.
     */
    public static int parseVersionCode(String versionTotal) {
        if (TextUtils.isEmpty(versionTotal))
            return Integer.MAX_VALUE;
        String[] versionArr = versionTotal.split("_");
        if (versionArr.length < 4)
            return Integer.MAX_VALUE;
        return Integer.parseInt(versionArr[2]);
    }

    /**
     * Removes an alarm set for queryOtaUpdateBeforeDownload or downloadOta; any other type does
     * nothing. The intent action, package, request code 0 and flags must stay identical to
     * setOtaPushActionAlarm, because AlarmManager matches a PendingIntent by Intent.filterEquals,
     * which ignores extras.
     */
    public static void cancelAutoDownload(Context context, String actionType) {
        Intent intent = null;
        if (actionType.equals("queryOtaUpdateBeforeDownload")) {
            intent = new Intent("oplus.intent.ota.PUSH_CHECK_NEW_VERSION_UPDATE");
        } else if (actionType.equals("downloadOta")) {
            intent = new Intent("oplus.intent.action.OTA_PUSH_AUTO_DOWNLOAD");
        }
        if (intent != null) {
            intent.setPackage("com.oplus.ota");
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 335544320);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            Logger.debug("OtaPushHelper", "cancelAutoDownload alarm!");
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Maps the action name to the service intent that performs it. clearOta and unnamed actions
     * leave intent null, so nothing is scheduled. The enterprise query also names an explicit
     * component.
     */
    private static void setOtaPushActionAlarm(Context context, String actionName, int randomTime) {
        Intent intent = null;
        Intent sotaIntent;
        Logger.debug("OtaPushHelper", "set Ota Push Action Alarm, actionType:" + actionName + " triggerInHour:" + randomTime);
        switch (actionName) {
            case "queryOtaUpdate":
                sotaIntent = new Intent("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE");
                sotaIntent.putExtra("query_update_mode", "push");
                intent = sotaIntent;
                break;
            case "downloadOta":
                sotaIntent = new Intent("oplus.intent.action.OTA_PUSH_AUTO_DOWNLOAD");
                intent = sotaIntent;
                break;
            case "queryOtaUpdateBeforeDownload":
                sotaIntent = new Intent("oplus.intent.ota.PUSH_CHECK_NEW_VERSION_UPDATE");
                intent = sotaIntent;
                break;
            case "queryEnterpriseOtaUpdate":
                sotaIntent = new Intent("oplus.intent.ota.enterprise.CHECK_UPDATE_DI");
                ComponentName component = new ComponentName("com.oplus.ota", "com.oplus.ota.enterprise.EnterpriseOTAService");
                sotaIntent.setComponent(component);
                intent = sotaIntent;
                break;
            case "clearOta":
                Logger.debug("OtaPushHelper", "clear data don`t need random alarm!");
                break;
        }
        if (intent != null) {
            intent.setPackage("com.oplus.ota");
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 335544320);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            // Cancelling first drops any alarm still pending for the same intent, so a newer push
            // of that action replaces the earlier one instead of adding a second.
            alarmManager.cancel(pendingIntent);
            // randomTime is in hours; the alarm fires at a random point within that window
            long triggerInMills = System.currentTimeMillis() + (long) (Math.random() * randomTime * 3.6E06);
            // For example, randomTime 2 and Math.random() 0.25 give 0.25 * 2 * 3,600,000 =
            // 1,800,000 ms ahead. A randomTime of 0 fires at once.
            Logger.info("OtaPushHelper", "setOtaPushActionAlarm in triggerInMills: " + triggerInMills + " with type: " + actionName);
            // RTC does not wake a sleeping device, so delivery can wait until the device is next
            // awake.
            alarmManager.setExact(AlarmManager.RTC, triggerInMills, pendingIntent);
        }
    }

    /**
     * Only resultCode 0 stores the id and records the trigger. The id is reported on the
     * 'report_register_id' thread only when it is non-empty and differs from the previous one,
     * which is read before it is overwritten. OtaPushService is stopped for every result code.
     */
    public final void onRegister(int resultCode, String id) {

        Logger.debug("OtaPushHelper", "we get the resultCode: " + resultCode + " and registerID: " + id);
        Context context = this.context;
        if (resultCode == 0) {
            String lastRegisterID = PersistentPrefStore.getInstance().getStringOrDefault("ota_register_trigger_id", "");
            PersistentPrefStore.getInstance().putString("ota_register_trigger_id", id);
            OtaReporter.reportPushActionTrigger(context, "registerId", 1, 0);
            if (id != null && id.equals(lastRegisterID)) {
                Logger.debug("OtaPushHelper", "has the same registerID not to report.");
            } else if (TextUtils.isEmpty(id)) {
                Logger.debug("OtaPushHelper", "id is null or empty");
            } else {
                PushRegisterIdFeedbackRunnable runnable = new PushRegisterIdFeedbackRunnable(context);
                final Thread thread = new Thread(runnable, "report_register_id");
                thread.start();
            }
        }

        Intent pushServiceIntent = new Intent(context, OtaPushService.class);
        context.stopService(pushServiceIntent);
    }

    /**
     * The filters run in this order: enterprise queries pass untouched, then version, device-id
     * range and product name must each fit. The first failure records reason 1, 2 or 3, reports
     * -40, -50 or -60, and returns null so that no action runs.
     */
    private OtaPushInfo checkPushInfo(JSONObject jsonObject, String messageID) throws JSONException {
        OtaPushInfo pushInfo = OtaPushInfo.fromJson(jsonObject);
        Logger.debug("OtaPushHelper", pushInfo.toString());

        if ("queryEnterpriseOtaUpdate".equals(pushInfo.getActionType())) {
            return pushInfo;
        }

        HashMap<String, String> keyValues = new HashMap<>();
        keyValues.put(pushInfo.getExpectOtaVersion(), OtaCommonUtil.maskString(pushInfo.getExpectOtaVersion()));
        Logger.debugMasked("OtaPushHelper", "pushVer is " + pushInfo.getExpectOtaVersion(), keyValues);


        String actionType = pushInfo.getActionType();
        Context context = this.context;

        String expectVersionLocal = OtaCommonUtil.getCurrentOtaVersion(context);
        keyValues = new HashMap<>();
        keyValues.put(expectVersionLocal, OtaCommonUtil.maskString(expectVersionLocal));
        Logger.debugMasked("OtaPushHelper", "expectVersionLocal: " + expectVersionLocal, keyValues);

        // The push fits when the expected version shares the local version's prefix
        // or the expected SOTA version is one of the locally known version paths.
        String expectVersion = pushInfo.getExpectOtaVersion();
        boolean versionSuit = false;
        if (TextUtils.isEmpty(expectVersionLocal) || TextUtils.isEmpty(expectVersion)) {
            Logger.debug("OtaPushHelper", "the local or expectVersion is empty!!");
        } else if (expectVersion.contains(expectVersionLocal.substring(0, expectVersionLocal.lastIndexOf(".")))) {
            versionSuit = true;
        }

        if (!versionSuit) {
            String sotaVersionPathLocal = DefaultPrefStore.getInstance().getString("new_shelf_version_path_array");
            keyValues = new HashMap<>();
            keyValues.put(sotaVersionPathLocal, OtaCommonUtil.maskString(sotaVersionPathLocal));
            Logger.debugMasked("OtaPushHelper", " sotaVersionPathLocal: " + sotaVersionPathLocal, keyValues);

            String expectSotaVersion = pushInfo.getExpectSotaVersion();

            if (TextUtils.isEmpty(sotaVersionPathLocal) || TextUtils.isEmpty(expectSotaVersion)) {
                Logger.debug("OtaPushHelper", "the local or expectSotaVersion is empty!!");
            } else {
                // A parse error leaves this list empty, so the SOTA test fails and the push is
                // rejected with -40.
                List<String> sotaVersionPathList = new ArrayList<>();
                try {
                    sotaVersionPathList = ShelfOtaUtils.parseJsonStringList(sotaVersionPathLocal);
                } catch (JSONException e) {
                    Logger.debug("OtaPushHelper", "parse sotaVersionPathList error " + e);
                }

                if (sotaVersionPathList.contains(expectSotaVersion)) {
                    versionSuit = true;
                }
            }

            if (!versionSuit) {
                Logger.debug("OtaPushHelper", "the expect version is not suit");
                OtaReporter.reportPushActionTrigger(context, actionType, 0, 1);
                reportPushResult(context, buildJson(context, "CLIENT_FAIL", -40, messageID));
                return null;
            }
        }

        String imeiLimit = pushInfo.getImeiLimit();
        int idSource = DeviceIdHelper.DEFAULT_FLAG;
        PrefManager prefs = new PrefManager(context, 0);
        String imeiLocal = prefs.getStringOrDefault("openid_guid", "");
        if (TextUtils.isEmpty(imeiLocal)) {
            // When nothing is stored, getDeviceId is called and the preference is read again; its
            // return value is unused.
            DeviceIdHelper.getDeviceId(context);
            imeiLocal = prefs.getStringOrDefault("openid_guid", "");
        }
        Logger.debug("OtaPushHelper", "imeiLimit is " + imeiLimit + " ,imeiLocal is " + imeiLocal);
        // A null limit rejects the push with -50. An empty limit skips the range test, so every
        // device passes.
        if (imeiLimit == null) {
            Logger.debug("OtaPushHelper", "the imei code is not suit");
            OtaReporter.reportPushActionTrigger(context, actionType, 0, 2);
            reportPushResult(context, buildJson(context, "CLIENT_FAIL", -50, messageID));
            return null;
        }
        if (!imeiLimit.isEmpty()) {
            if (TextUtils.isEmpty(imeiLocal) || imeiLocal.length() < 2) {
                Logger.debug("OtaPushHelper", "the imei code is not suit");
                OtaReporter.reportPushActionTrigger(context, actionType, 0, 2);
                reportPushResult(context, buildJson(context, "CLIENT_FAIL", -50, messageID));
                return null;
            }
            try {
                // imeiLimit is a hex range "a-b"; the bounds may come in either order
                String[] imeiArrLimit = imeiLimit.trim().split("-");

                int imeiMinValue = Integer.parseInt(imeiArrLimit[0], 16);
                int imeiMaxValue = Integer.parseInt(imeiArrLimit[1], 16);
                // Every value must fit an int, so input above 7fffffff throws
                // NumberFormatException and is rejected with -50 below.
                int imeiValueLocal = Integer.parseInt(imeiLocal, 16);

                // Rejects the push when the value is outside both min..max (with min below max)
                // and max..min. For example, '0a-1f' with local '10' gives 10 <= 16 <= 31 and
                // passes; '1f-0a' passes through the reversed range. Equal bounds accept only that
                // exact value.
                if (((-1 != Integer.compare(imeiMinValue, imeiMaxValue)) || (imeiMinValue > imeiValueLocal)
                        || (imeiValueLocal > imeiMaxValue))
                        && ((imeiMaxValue > imeiValueLocal) || (imeiValueLocal > imeiMinValue))) {
                    Logger.debug("OtaPushHelper", "the imei code is not suit");
                    OtaReporter.reportPushActionTrigger(context, actionType, 0, 2);
                    reportPushResult(context, buildJson(context, "CLIENT_FAIL", -50, messageID));
                    return null;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Logger.debug("OtaPushHelper", "the imei code is not suit");
                OtaReporter.reportPushActionTrigger(context, actionType, 0, 2);
                reportPushResult(context, buildJson(context, "CLIENT_FAIL", -50, messageID));
                return null;
            }
        }

        String productName = DeviceInfo.getProductName();
        JSONArray productArray = pushInfo.getProductNames();
        // An empty array sets no product limit. A non-empty one needs an entry equal to
        // DeviceInfo.getProductName(), ignoring case.
        if (!productArray.toString().equals("[]")) {
            if (productArray.length() != 0) {
                String oneIn;
                int i;
                for (i = 0; i < productArray.length(); i++) {
                    oneIn = (String) productArray.get(i);
                    if (oneIn.equalsIgnoreCase(productName)) {
                        Logger.debug("OtaPushHelper", "JSONArray: " + productArray.toString() + " oneIn: " + productName);
                        return pushInfo;
                    }
                }
            }
            Logger.debug("OtaPushHelper", "the product name is not suit");
            OtaReporter.reportPushActionTrigger(context, actionType, 0, 3);
            reportPushResult(context, buildJson(context, "CLIENT_FAIL", -60, messageID));
            return null;
        }
        return pushInfo;
    }

    /**
     * Any exception along the way, including JSON and number parse errors, is only printed, and no
     * result is reported for that message.
     */
    public final void handlePushMessage(JSONObject jsonObject, String messageID) {
        try {
            OtaPushInfo pushInfo = checkPushInfo(jsonObject, messageID);
            if (pushInfo == null) {
                Logger.debug("OtaPushHelper", "jsonObject don`t suit with the phone, return");
            } else {
                executeAction(pushInfo, messageID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Push is set up only when packageName exists, has version code 1012 or more, and supports
     * supportOpenPush. Otherwise only a log line is written and pushClient stays null. This object
     * is passed in as the PushCallback argument.
     */
    public final void registerPush() {
        Context context = this.context;
        String packageName = com.heytap.mcssdk.a_2.c(context);
        boolean availablePush = false;
        if (Utils.isExistPackage(context, packageName) && Utils.getVersionCode(context, packageName) >= 1012 && Utils.isSupportPush(context, packageName, "supportOpenPush"))
            availablePush = true;
        if (availablePush) {
            Logger.debug("OtaPushHelper", "the system support the push feature!");
            pushClient = com.heytap.mcssdk.a_2.a();
            pushClient.k();
            pushClient.i(context, this);
        } else {
            Logger.debug("OtaPushHelper", "the system don`t support the push feature!");
        }
    }
}
