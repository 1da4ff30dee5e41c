/*
 * Holds the fields of one OTA push message, read from its JSON. OtaPushHelper reads the action,
 * limits, expected versions and delay window through the getters; operatorLimitType and operators
 * appear only in toString.
 */
package ota.push;

import android.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OtaPushInfo {
    private String actionType = "";
    private String imeiLimit = "";
    private String operatorLimitType = "";
    private String expectOtaVersion = "";
    private JSONArray productNames = null;
    private JSONArray operators = null;
    /**
     * The default of 2 lasts only in the no-argument instance. The JSON constructor sets 0 when
     * randomTime is absent, which makes the alarm fire at once.
     */
    private int randomTime = 2;
    private String expectSotaVersion = "";

    /**
     * A missing string key reads as "" and a missing array as null.
     */
    public OtaPushInfo(@NonNull JSONObject json) {
        actionType = json.optString("action");
        imeiLimit = json.optString("imeiLimit");
        expectOtaVersion = json.optString("expectOtaVersion");
        randomTime = json.optInt("randomTime");
        operatorLimitType = json.optString("operatorLimitType");
        productNames = json.optJSONArray("productNames");
        operators = json.optJSONArray("operators");
        expectSotaVersion = json.optString("expectSotaVersion");
    }

    public OtaPushInfo() {}

    /**
     * Any exception from the constructor, such as one on null json, gives an instance that keeps
     * only the field defaults.
     */
    public static OtaPushInfo fromJson(@NonNull JSONObject json) {
        OtaPushInfo instance;
        try {
            instance = new OtaPushInfo(json);
        } catch (Exception e) {
            e.printStackTrace();
            instance = new OtaPushInfo();
        }
        return instance;
    }

    public final String getActionType() {
        return actionType;
    }

    public final String getExpectSotaVersion() {
        return expectSotaVersion;
    }

    public final String getExpectOtaVersion() {
        return expectOtaVersion;
    }

    public final String getImeiLimit() {
        return imeiLimit;
    }

    public final JSONArray getProductNames() {
        return productNames;
    }

    public final int getRandomTime() {
        return randomTime;
    }

    @Override
    public final String toString() {
        String productNamesStr = "";
        String operatorsStr = "";
        if (productNames != null)
            productNamesStr = productNames.toString();
        if (operators != null)
            operatorsStr = operators.toString();
        return "OtaPushInfo{mActionType='" + actionType + "', mImeiLimit='" + imeiLimit + "', mOperatorsLimit='" + operatorLimitType + "', mProductNames=" + productNamesStr + ", mOperators=" + operatorsStr + ", mRandomTime=" + randomTime + ", mExpectSotaVersion=" + expectSotaVersion + '}';
    }
}
