/*
 * Unchecked exception with an int code. Its constants 50 to 53 equal the codes of
 * PAUSED_NETWORK_ERR, PAUSED_OTHER, PAUSED_IO_EXCEPTION and PAUSED_PROTOCOL in DownloadResult;
 * otherwise it mirrors DownloadException.
 */
package com.oplus.ota.downloader;

public class DownloadPauseException extends RuntimeException {
    public static final int EXCEPTION_CONNECT_ERROR = 50;
    public static final int EXCEPTION_IO_EXCEPTION = 52;
    public static final int EXCEPTION_PAUSE = 51;
    public static final int EXCEPTION_PROTOCOL = 53;
    private int mCode;

    /**
     * getMessage and getCause return null for this form.
     */
    public DownloadPauseException(int code) {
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
        return "DownloadPauseException{mCode=" + this.mCode + " cause:" + getCause() + " msg:" + getMessage() + "}";
    }

    public DownloadPauseException(int code, String message) {
        super(message);
        this.mCode = code;
    }

    public DownloadPauseException(int code, String message, Throwable cause) {
        super(message, cause);
        this.mCode = code;
    }

    public DownloadPauseException(int code, Throwable cause) {
        super(cause);
        this.mCode = code;
    }
}
