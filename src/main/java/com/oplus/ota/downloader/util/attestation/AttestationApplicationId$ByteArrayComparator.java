/*
 * Orders byte arrays first by length, then element by element using signed byte comparison.
 */
package com.oplus.ota.downloader.util.attestation;

import java.io.Serializable;
import java.util.Comparator;

class AttestationApplicationId$ByteArrayComparator implements Comparator<byte[]>, Serializable {
    private static final long serialVersionUID = 1;

    @Override
    public int compare(byte[] o1, byte[] o2) {

        // A shorter array always sorts first, so {9} comes before {0, 0}; for equal lengths {-1}
        // comes before {1} because bytes are signed.
        int result = Integer.compare(o1.length, o2.length);
        if (result != 0) {
            return result;
        }
        for (int i = 0; i < o1.length; i++) {
            result = Byte.compare(o1[i], o2[i]);
            if (result != 0) {
                return result;
            }
        }
        return result;
    }

    private AttestationApplicationId$ByteArrayComparator() {
    }
}
