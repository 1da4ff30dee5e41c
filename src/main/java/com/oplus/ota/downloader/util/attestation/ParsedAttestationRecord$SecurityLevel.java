package com.oplus.ota.downloader.util.attestation;

/**
 * Security level of an attestation, from software up to StrongBox.
 */
public enum ParsedAttestationRecord$SecurityLevel {
    SOFTWARE,
    TRUSTED_ENVIRONMENT,
    STRONG_BOX;

    ParsedAttestationRecord$SecurityLevel() {
    }
}
