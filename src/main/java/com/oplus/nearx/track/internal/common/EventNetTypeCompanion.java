package com.oplus.nearx.track.internal.common;

/**
 * Type of EventNetType.Companion.
 */
public final class EventNetTypeCompanion {
}
