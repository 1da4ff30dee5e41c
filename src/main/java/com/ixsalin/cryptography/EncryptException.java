/*
 * Checked exception offering the four usual constructor forms: none, message, message with cause,
 * and cause alone.
 */
package com.ixsalin.cryptography;

public class EncryptException extends Exception {
    public EncryptException() {}

    public EncryptException(String message)
    {
        super(message);
    }

    public EncryptException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncryptException(Throwable cause) {
        super(cause);
    }
}
