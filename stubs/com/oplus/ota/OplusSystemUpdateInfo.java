// Stand-in for the vendor framework's OplusSystemUpdateInfo (com.oplus.ota), which no registry
// serves: what the framework knows, after a boot, about the system update that boot applied.
package com.oplus.ota;

public class OplusSystemUpdateInfo {
    private final boolean updated;
    private final int updateType;
    private final boolean updateSucc;
    private final int failedType;
    private final String failedMsg;

    /**
     * @param updateType 1 installed by this app, 2 by another updater, 3 silent install
     */
    public OplusSystemUpdateInfo(boolean updated, int updateType, boolean updateSucc, int failedType, String failedMsg) {
        this.updated = updated;
        this.updateType = updateType;
        this.updateSucc = updateSucc;
        this.failedType = failedType;
        this.failedMsg = failedMsg;
    }

    public boolean isUpdated() {
        return updated;
    }

    public int getUpdateType() {
        return updateType;
    }

    public boolean isUpdateSucc() {
        return updateSucc;
    }

    public int getFailedType() {
        return failedType;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    @Override
    public String toString() {
        return "OplusSystemUpdateInfo{updated=" + updated + ", updateType=" + updateType
                + ", updateSucc=" + updateSucc + ", failedType=" + failedType + ", failedMsg=" + failedMsg + "}";
    }
}
