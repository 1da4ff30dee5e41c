/*
 * Lists download outcomes with their int codes: -2 and -1 for none and cancel, 0 for success, 1 to
 * 10 and 21 to 25 for failures, and 42 to 53 for pauses.
 */
package com.oplus.ota.download;

public enum DownloadResult {
    NONE(-2),
    CANCELED(-1),
    SUCCESS(0),
    FAILED_FILE_DELETE(1),
    FAILED_SERVER_SUPPORT_CODE(2),
    FAILED_DOWNLOAD_SIZE_NOT_MATCH(3),
    FAILED_MD5_MISMATCH_ERROR(4),
    FAILED_EXCEPTION_DOWNLOAD_ERROR(5),
    FAILED_UPDATE_DB_ERROR(6),
    FAILED(7),
    EXCEPTION_RENAME_FAILED(8),
    EXCEPTION_URL_ERROR(9),
    EXCEPTION_PIECE_INFO_ERROR(10),
    FAILED_VERIFY_PACKAGE(21),
    FAILED_DOWNLOAD_INTERRUPTED_ERROR(22),
    FAILED_DOWNLOAD_OPERATION_EXECUTION_ERROR(23),
    FAILED_HASH_MISMATCH_ERROR(24),
    FAILED_NO_SPACE(25),
    PAUSED_MANUAL(42),
    PAUSED_WAIT_WIFI(43),
    PAUSED_WAIT_NETWORK(44),
    PAUSED_AUTO_JOB(45),
    PAUSED_NETWORK_ERR(50),
    PAUSED_OTHER(51),
    PAUSED_IO_EXCEPTION(52),
    PAUSED_PROTOCOL(53);

    /**
     * Public and settable through setCode; enum constants are shared, so a change is seen by every
     * user of that constant.
     */
    public int mCode;

    private DownloadResult(int code) {
        this.mCode = code;
    }

    public int getCode() {
        return this.mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }
}
