/*
 * Unchecked download failure with an int code. Each constant equals the code of a DownloadResult
 * failure, for example EXCEPTION_LINK_ERROR and EXCEPTION_URL_ERROR are both 9. The constructors
 * pair a code with an optional message and cause.
 */
package com.oplus.ota.downloader;

public class DownloadException extends RuntimeException {
    public static final int EXCEPTION_DOWNLOAD_ERROR = 5;
    public static final int EXCEPTION_DOWNLOAD_SIZE_NOT_MATCH = 3;
    public static final int EXCEPTION_FILE_NOT_EXISTS = 1;
    public static final int EXCEPTION_LINK_ERROR = 9;
    public static final int EXCEPTION_MD5_VERIFY_FAILED = 4;
    public static final int EXCEPTION_OTHER = 7;
    public static final int EXCEPTION_PIECE_INFO_ERROR = 10;
    public static final int EXCEPTION_RENAME_FAILED = 8;
    public static final int EXCEPTION_SERVER_SUPPORT_CODE = 2;
    public static final int EXCEPTION_UPDATE_DB_ERROR = 6;
    private int mCode;

    /**
     * Code-only form: message and cause stay null, so toString prints null for both.
     */
    public DownloadException(int code) {
        this.mCode = code;
    }

    public int getCode() {
        return this.mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    @Override
    public String toString() {
        // Shows the code next to the cause and message, since the default toString would not show
        // mCode.
        return "DownloadException{mCode=" + this.mCode + " cause:" + getCause() + " msg:" + getMessage() + "}";
    }

    public DownloadException(int code, String message) {
        super(message);
        this.mCode = code;
    }

    public DownloadException(int code, String message, Throwable cause) {
        super(message, cause);
        this.mCode = code;
    }

    public DownloadException(int code, Throwable cause) {
        super(cause);
        this.mCode = code;
    }
}
