// Stand-in for the backup SDK's BREngineConfig: where the host keeps the backup and restore roots.
package com.heytap.backup.sdk.common.host;

public class BREngineConfig {
    private String mBackupRootPath;
    private String mRestoreRootPath;

    public BREngineConfig(String backupRootPath, String restoreRootPath) {
        mBackupRootPath = backupRootPath;
        mRestoreRootPath = restoreRootPath;
    }

    public String getBackupRootPath() {
        return mBackupRootPath;
    }

    public String getRestoreRootPath() {
        return mRestoreRootPath;
    }

    @Override
    public String toString() {
        return "BREngineConfig{backup=" + mBackupRootPath + ", restore=" + mRestoreRootPath + "}";
    }
}
