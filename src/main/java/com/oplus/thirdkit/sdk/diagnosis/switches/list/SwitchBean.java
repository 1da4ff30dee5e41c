/*
 * Holds one switch entry from the config list as public mutable fields, with a toString that
 * prints every field for logging.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.list;

public class SwitchBean {
    public int dbType;
    public String defaultValue;
    public String detectId;
    public int exceptValue;
    public String key;
    public String repairId;
    public String suggest;

    /**
     * Argument order is dbType, exceptValue, key, suggest, detectId, repairId, defaultValue, which
     * parseTag relies on when it passes the XML attributes positionally.
     */
    public SwitchBean(int dbType, int exceptValue, String key, String suggest, String detectId, String repairId, String defaultValue) {
        this.dbType = dbType;
        this.exceptValue = exceptValue;
        this.key = key;
        this.suggest = suggest;
        this.detectId = detectId;
        this.repairId = repairId;
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return "SwitchBean{dbType=" + this.dbType + ", exceptValue=" + this.exceptValue + ", key='" + this.key + "', suggest='" + this.suggest + "', detectId='" + this.detectId + "', repairId='" + this.repairId + "', defaultValue='" + this.defaultValue + "'}";
    }
}
