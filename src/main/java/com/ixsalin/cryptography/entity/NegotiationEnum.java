package com.ixsalin.cryptography.entity;

/**
 * Public-key algorithms a session key can be sent under.
 */
public enum NegotiationEnum {
    /**
     * Declaration order sets ordinal(): RSA is 0, EC is 1.
     */
    RSA,
    EC
}
