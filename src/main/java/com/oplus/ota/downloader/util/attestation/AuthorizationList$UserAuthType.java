package com.oplus.ota.downloader.util.attestation;

/**
 * User authentication kinds, from none through password and fingerprint to any.
 */
public enum AuthorizationList$UserAuthType {
    USER_AUTH_TYPE_NONE,
    PASSWORD,
    FINGERPRINT,
    USER_AUTH_TYPE_ANY;

    AuthorizationList$UserAuthType() {
    }
}
