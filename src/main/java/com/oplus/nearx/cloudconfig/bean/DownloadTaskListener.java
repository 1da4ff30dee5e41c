package com.oplus.nearx.cloudconfig.bean;

/**
 * Trace of one config module's download: which config, the version being fetched and the step it
 * reached (handed along with the entity provider of the module).
 */
public class DownloadTaskListener {
    private final String configId;
    private final int configType;
    private int version;
    private int state;

    public DownloadTaskListener(String configId, int configType, int version) {
        this.configId = configId;
        this.configType = configType;
        this.version = version;
    }

    public String getConfigId() {
        return configId;
    }

    public int getConfigType() {
        return configType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
