package com.ixsalin.cryptography.entity;

/**
 * Symmetric algorithms a session key can be made for.
 */
public enum EncryptEnum {
    /**
     * The sole entry, so every session key is made for AES.
     */
    AES
}
