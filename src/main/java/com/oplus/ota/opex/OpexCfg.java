/*
 * Reads the "opex.cfg" entry of a zip archive as text, parses it as JSON and copies its fields
 * into a public OpexCfg record. Callers make a Builder, call setZipFile, then build. build checks
 * the file, scans the archive for the first entry named exactly "opex.cfg", and hands the parsed
 * JSON to parseCfg. Each failure (null, missing or unreadable file, empty text, bad JSON) is
 * logged and gives null. Limit lists become String arrays, and the "versionType" and "*Direction"
 * strings become 0/1 flags.
 */
package com.oplus.ota.opex;

import android.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ota.util.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ziputil.ZipPreparer;

public final class OpexCfg {
    /**
     * Each array holds the JSON list of the same name in order. A list with a *Direction field
     * pairs with a flag that is 1 when the JSON says "reverse" and 0 otherwise.
     */
    public String[] androidVersionLimits; // json中的值
    public String[] brandLimits;
    public String businessCode;
    public int nvNumLimitsDirection;
    public String[] nvNumLimits; // json中的值
    public String[] osVersionLimits;
    public int otaPrefixLimitsDirection;
    public String[] otaPrefixLimits;
    public int otaVersionLimitsDirection;
    public String[] otaVersionLimits;
    public int productLimitsDirection;
    public String[] productLimits; // json中的值
    /**
     * 1 when the JSON "versionType" is exactly "software", 0 for any other string.
     */
    public int versionCode;
    public int versionType;

    /**
     * Arrays.toString prints a null array as "null", so a record left unfilled by parseCfg (cfgVer
     * below 2) still formats without error.
     */
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("OpexCfg{businessCode='");
        sb.append(businessCode);
        sb.append("', versionCode=");
        sb.append(versionCode);
        sb.append(", versionType=");
        sb.append(versionType);
        sb.append(", productLimits=");
        sb.append(Arrays.toString(productLimits));
        sb.append(", productLimitsDirection=");
        sb.append(productLimitsDirection);
        sb.append(", nvNumLimits=");
        sb.append(Arrays.toString(nvNumLimits));
        sb.append(", nvNumLimitsDirection=");
        sb.append(nvNumLimitsDirection);
        sb.append(", otaPrefixLimits=");
        sb.append(Arrays.toString(otaPrefixLimits));
        sb.append(", otaPrefixLimitsDirection=");
        sb.append(otaPrefixLimitsDirection);
        sb.append(", otaVersionLimits=");
        sb.append(Arrays.toString(otaVersionLimits));
        sb.append(", otaVersionLimitsDirection=");
        sb.append(otaVersionLimitsDirection);
        sb.append(", brandLimits=");
        sb.append(Arrays.toString(brandLimits));
        sb.append(", androidVersionLimits=");
        sb.append(Arrays.toString(androidVersionLimits));
        sb.append(", osVersionLimits=");
        sb.append(Arrays.toString(osVersionLimits));
        sb.append('}');
        return sb.toString();
    }

    /**
     * Holds only the zip file, so each build call reads and parses the archive again and returns a
     * new OpexCfg.
     */
    public static final class Builder {
        private File zipFile;

        public Builder() {
        }

        /**
         * Fills cfg only when "cfgVer" is 2 or more; for lower versions cfg keeps int zeros and
         * null arrays, and build still returns it. Every key read here is required: a missing key
         * makes getString, getInt or getJSONArray throw JSONException. That stops the copy
         * part-way and makes build return null. For example, cfgVer 1 gives versionCode 0 and
         * productLimits null.
         */
        private static void parseCfg(OpexCfg cfg, JSONObject cfgObj) throws JSONException {
            if (cfgObj.getInt("cfgVer") >= 2) {
                cfg.businessCode = cfgObj.getString("businessCode");
                cfg.versionCode = cfgObj.getInt("versionCode");
                // getString throws if the key is missing, so an absent versionType fails the whole
                // parse instead of defaulting to 0.
                if ("software".equals(cfgObj.getString("versionType"))) {
                    cfg.versionType = 1;
                } else {
                    cfg.versionType = 0;
                }
                // Copies the JSON array into a String array of the same length, so an empty JSON
                // list gives an empty array, not null. The same pattern repeats for each limit
                // list below.
                JSONArray productLimitsArray = cfgObj.getJSONArray("productLimits");
                String[] productLimitArray = new String[productLimitsArray.length()];
                for (int i = 0; i < productLimitsArray.length(); i++) {
                    productLimitArray[i] = productLimitsArray.getString(i);
                }
                cfg.productLimits = productLimitArray;
                // Only the exact string "reverse" sets 1. Any other value, such as "forward" or
                // "", sets 0, and the three direction fields below follow the same rule.
                if ("reverse".equals(cfgObj.getString("productLimitsDirection"))) {
                    cfg.productLimitsDirection = 1;
                } else {
                    cfg.productLimitsDirection = 0;
                }
                JSONArray nvNumLimitsArray = cfgObj.getJSONArray("nvNumLimits");
                String[] nvNumLimitArray = new String[nvNumLimitsArray.length()];
                for (int i = 0; i < nvNumLimitsArray.length(); i++) {
                    nvNumLimitArray[i] = nvNumLimitsArray.getString(i);
                }
                cfg.nvNumLimits = nvNumLimitArray;
                if ("reverse".equals(cfgObj.getString("nvNumLimitsDirection"))) {
                    cfg.nvNumLimitsDirection = 1;
                } else {
                    cfg.nvNumLimitsDirection = 0;
                }
                JSONArray otaPrefixLimitsArray = cfgObj.getJSONArray("otaPrefixLimits");
                String[] otaPrefixLimitArray = new String[otaPrefixLimitsArray.length()];
                for (int i = 0; i < otaPrefixLimitsArray.length(); i++) {
                    otaPrefixLimitArray[i] = otaPrefixLimitsArray.getString(i);
                }
                cfg.otaPrefixLimits = otaPrefixLimitArray;
                if ("reverse".equals(cfgObj.getString("otaPrefixLimitsDirection"))) {
                    cfg.otaPrefixLimitsDirection = 1;
                } else {
                    cfg.otaPrefixLimitsDirection = 0;
                }
                JSONArray otaVersionLimitsArray = cfgObj.getJSONArray("otaVersionLimits");
                String[] otaVersionLimitArray = new String[otaVersionLimitsArray.length()];
                for (int i = 0; i < otaVersionLimitsArray.length(); i++) {
                    otaVersionLimitArray[i] = otaVersionLimitsArray.getString(i);
                }
                cfg.otaVersionLimits = otaVersionLimitArray;
                if ("reverse".equals(cfgObj.getString("otaVersionLimitsDirection"))) {
                    cfg.otaVersionLimitsDirection = 1;
                } else {
                    cfg.otaVersionLimitsDirection = 0;
                }
                // brandLimits, androidVersionLimits and osVersionLimits have no direction flag, so
                // only the list itself is stored.
                JSONArray brandLimitsArray = cfgObj.getJSONArray("brandLimits");
                String[] brandLimitArray = new String[brandLimitsArray.length()];
                for (int i = 0; i < brandLimitsArray.length(); i++) {
                    brandLimitArray[i] = brandLimitsArray.getString(i);
                }
                cfg.brandLimits = brandLimitArray;
                JSONArray androidVersionLimitsArray = cfgObj.getJSONArray("androidVersionLimits");
                String[] androidVersionLimitArray = new String[androidVersionLimitsArray.length()];
                for (int i = 0; i < androidVersionLimitsArray.length(); i++) {
                    androidVersionLimitArray[i] = androidVersionLimitsArray.getString(i);
                }
                cfg.androidVersionLimits = androidVersionLimitArray;
                JSONArray osVersionLimitsArray = cfgObj.getJSONArray("osVersionLimits");
                String[] osVersionLimitArray = new String[osVersionLimitsArray.length()];
                for (int i = 0; i < osVersionLimitsArray.length(); i++) {
                    osVersionLimitArray[i] = osVersionLimitsArray.getString(i);
                }
                cfg.osVersionLimits = osVersionLimitArray;
            }
        }

        /**
         * Returns null on a null, missing or unreadable file, on empty config text, or on a JSON
         * error. Read and zip errors are only logged and end as empty text.
         */
        @Nullable
        public final OpexCfg build() {
            if (this.zipFile == null) {
                Logger.error("OpexCfg.Builder", "opex zip file is null");
                return null;
            } else if (!this.zipFile.exists()) {
                Logger.error("OpexCfg.Builder", "opex zip file not exists.");
                return null;
            } else if (!this.zipFile.canRead()) {
                Logger.error("OpexCfg.Builder", "opex zip file can't access.");
                return null;
            } else {
                // Starts empty so that a missing entry, a read exception or an empty entry all
                // lead to the single empty check below.
                String cfgStr = "";
                if (this.zipFile == null) {
                    Logger.error("OpexCfg", "zip file is null");
                } else if (!this.zipFile.exists()) {
                    Logger.error("OpexCfg", "zip file not exists");
                } else {
                    ZipPreparer.prepare();
                    // The local zipFile shadows the field, which is why the field is reached
                    // through this.zipFile. try-with-resources closes the archive, and any
                    // exception (such as a file that is not a zip) is logged and leaves cfgStr
                    // empty.
                    try (ZipFile zipFile = new ZipFile(this.zipFile)) {
                        Enumeration<? extends ZipEntry> entries = zipFile.entries();
                        while (entries.hasMoreElements()) {
                            ZipEntry nextElement = entries.nextElement();

                            // only the first "opex.cfg" entry is read
                            if (nextElement.getName().equals("opex.cfg")) {
                                // Reads in 1024-byte chunks until read returns -1. Each chunk is
                                // decoded separately with the platform default charset.
                                byte[] buffer = new byte[1024];
                                StringBuilder sb = new StringBuilder();
                                try (InputStream inputStream = zipFile.getInputStream(nextElement)) {
                                    while (true) {
                                        int len = inputStream.read(buffer);
                                        if (len == -1) {
                                            break;
                                        }
                                        sb.append(new String(buffer, 0, len));
                                    }
                                }
                                cfgStr = sb.toString();
                                // Stops scanning after the match, so later entries with the same
                                // name are never read.
                                break;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("OpexCfg", e.getMessage());
                    }
                }
                if (TextUtils.isEmpty(cfgStr)) {
                    Logger.error("OpexCfg.Builder", "cfg str is empty");
                    return null;
                }
                OpexCfg cfg = new OpexCfg();
                try {
                    // Malformed text makes the JSONObject constructor throw. getInt("cfgVer") in
                    // the log line also throws when the key is missing, so such a config returns
                    // null before parseCfg runs.
                    JSONObject cfgJson = new JSONObject(cfgStr);
                    Logger.d("OpexCfg.Builder", "cfg ver: " + cfgJson.getInt("cfgVer"));
                    parseCfg(cfg, cfgJson);
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                    Logger.error("OpexCfg.Builder", jSONException.getMessage());
                    return null;
                }
                return cfg;
            }
        }

        /**
         * Must be called before build; leaving it unset or passing null makes build log an error
         * and return null.
         */
        public final void setZipFile(File file) {
            this.zipFile = file;
        }
    }
}
