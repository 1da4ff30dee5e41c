/*
 * Declares an empty package-private final class with no members.
 */
package com.oplus.ota.downloader.util.attestation;

final class AttestationHelper {
}
