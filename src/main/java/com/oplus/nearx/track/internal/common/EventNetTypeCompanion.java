package com.oplus.nearx.track.internal.common;

/**
 * Static helpers of EventNetType.
 */
public final class EventNetTypeCompanion {
    /** The net type with the given level, or null for an unknown level. */
    public final EventNetType fromValue(int level) {
        for (EventNetType type : EventNetType.values()) {
            if (type.value() == level) {
                return type;
            }
        }
        return null;
    }
}
