/*
 * Holds configuration values that are filled in through a Builder and exposed only through
 * getters. Callers set the device id, token and base URL directly. They apply the default app
 * name, timeout, package, action and prefs name through separate no-argument setters, then call
 * build to copy the values. The constructor fixes version and defaultPackage no matter what the
 * builder holds. Builder fields left unset come through as null, or 0 for the timeout.
 */
package app.ota;

public final class OtaConfig {
    private String version;
    private String deviceId;
    private String token;
    private String baseUrl;
    private String appName;
    private int timeout;
    private String defaultPackage;
    private String action;
    private String packageName;
    private String prefsName;

    /**
     * Package-private, so instances come from Builder.build; version and defaultPackage are
     * constants here, not builder values.
     */
    OtaConfig(Builder builder) {
        this.version = "20210430";
        this.deviceId = builder.deviceId;
        this.token = builder.token;
        this.baseUrl = builder.baseUrl;
        this.appName = builder.appName;
        this.timeout = builder.timeout;
        this.defaultPackage = "com.oplus.ota";
        this.action = builder.action;
        this.packageName = builder.packageName;
        this.prefsName = builder.prefsName;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getPrefsName() {
        return prefsName;
    }

    public String getBaseUrl() { return baseUrl; }

    public String getAppName() {
        return appName;
    }

    public String getVersion() { return version; }

    public String getDefaultPackage() {
        return defaultPackage;
    }

    public String getAction() {
        return action;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }

    public static final class Builder {
        private String baseUrl;
        private String appName;
        private String deviceId;
        private String token;
        private int timeout;
        private String packageName;
        private String action;
        private String prefsName;

        public void setDeviceId(final String deviceId) {
            this.deviceId = deviceId;
        }

        public void setToken(final String token) {
            this.token = token;
        }

        public void setBaseUrl(final String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public void setDefaultAppName() {
            this.appName = "app_name";
        }

        /**
         * Without this call the built config's getTimeout returns 0.
         */
        public void setDefaultTimeout() {
            timeout = 1500;
        }

        /**
         * Sets the builder's packageName, which is separate from the defaultPackage that the
         * constructor assigns.
         */
        public void setDefaultPackage() {
            packageName = "com.oplus.ota";
        }

        public void setMainAction() { action = "com.oplus.ota.MAIN"; }

        public void useOtaSettingsPrefs() { prefsName = "ota_settings"; }

        /**
         * Each call makes a new OtaConfig that copies the current builder values, so later setter
         * calls do not change configs already built.
         */
        public OtaConfig build() {
            return new OtaConfig(this);
        }
    }
}
