package com.oplus.nearx.track.internal.common;

/**
 * Channel an event is uploaded through, each with the numeric type stored with it.
 */
public enum UploadType {
    TIMING(0),
    REALTIME(1),
    /**
     * BalanceEventDaoImpl picks tables by these numbers. Anything but 1 or 2 goes to the timed
     * table.
     */
    HASH(2);

    private final int type;

    UploadType(int type) {
        this.type = type;
    }

    public final int value() {
        return this.type;
    }
}
