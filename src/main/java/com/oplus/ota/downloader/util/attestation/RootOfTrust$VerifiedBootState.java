package com.oplus.ota.downloader.util.attestation;

/**
 * Verified boot state, ordered from verified to failed.
 */
public enum RootOfTrust$VerifiedBootState {
    VERIFIED,
    SELF_SIGNED,
    UNVERIFIED,
    FAILED;

    RootOfTrust$VerifiedBootState() {
    }
}
