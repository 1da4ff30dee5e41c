package com.ixsalin.cryptography.exception;

import app.download.StringBuildHelper;

/**
 * Checked exception whose message joins a fixed prefix, the scene name and a fixed suffix through
 * StringBuildHelper.concatThree.
 */
public class CryptoExpiredException extends Exception{
    public CryptoExpiredException(String scene) {
        super(StringBuildHelper.concatThree("key for Scene(", scene, ") is expired."));
    }
}
