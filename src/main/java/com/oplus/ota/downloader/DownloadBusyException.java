/*
 * Checked exception with only a message and/or cause and no code of its own.
 */
package com.oplus.ota.downloader;

public class DownloadBusyException extends Exception {
    public DownloadBusyException(String message) {
        super(message);
    }

    public DownloadBusyException(String message, Throwable cause) {
        super(message, cause);
    }

    public DownloadBusyException(Throwable cause) {
        super(cause);
    }
}
