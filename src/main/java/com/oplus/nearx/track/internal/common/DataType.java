package com.oplus.nearx.track.internal.common;

/**
 * Kind of tracked data: business events or technical (SDK) events, each with its stored number.
 */
public enum DataType {
    BIZ(0),
    /**
     * Explicit numbers, so reordering the constants does not change the stored values.
     */
    TECH(1);

    private final int type;

    DataType(int type) {
        this.type = type;
    }

    public final int value() {
        return this.type;
    }
}
