/*
 * Pairs each network type with an int level that value() returns: all networks gives 1, Wi-Fi
 * gives 2.
 */
package com.oplus.nearx.track.internal.common;

public enum EventNetType {
    NET_TYPE_ALL_NET(1),
    NET_TYPE_WIFI(2);
    
    public static final EventNetTypeCompanion Companion = new EventNetTypeCompanion();
    private final int level;

    private EventNetType(int level) {
        this.level = level;
    }

    public final int value() {
        return this.level;
    }
}
