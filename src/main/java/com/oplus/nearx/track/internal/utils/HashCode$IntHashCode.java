/*
 * Wraps a 32-bit hash as an AbstractHashCode that can be serialized. asInt returns the stored
 * value, and writeBytesToImpl copies its bytes into an array, lowest byte first.
 */
package com.oplus.nearx.track.internal.utils;

import java.io.Serializable;

final class HashCode$IntHashCode extends AbstractHashCode implements Serializable {
    private static final long serialVersionUID = 0;
    public static final HashCodeCompanion Companion = new HashCodeCompanion();
    private final int hash;

    public HashCode$IntHashCode(int hash) {
        this.hash = hash;
    }

    public int asInt() {
        return getHash();
    }

    public final int getHash() {
        return hash;
    }

    /**
     * Writes maxLength bytes from dest[offset] onward, where byte ii comes from bits ii*8 upward;
     * for example, hash 0x01020304 with maxLength 2 gives 0x04 and then 0x03. A null dest writes
     * nothing.
     */
    public void writeBytesToImpl(byte[] dest, int offset, int maxLength) {
        for (int ii = 0; ii < maxLength; ii++) {
            if (dest != null) {
                dest[offset + ii] = (byte) (getHash() >> (ii * 8));
            }
        }
    }
}
