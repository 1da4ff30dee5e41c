// Stand-in for the backup SDK's DataSizeUtils: size estimate for a preview.
package com.heytap.backup.sdk.compat;

public final class DataSizeUtils {
    private DataSizeUtils() {
    }

    /** Bytes taken by count items of perItemSize bytes each. */
    public static long estimateSize(long perItemSize, int count) {
        return perItemSize * Math.max(count, 0);
    }
}
