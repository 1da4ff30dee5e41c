/*
 * Names the two environments tracking can run in: release and test.
 */
package com.oplus.nearx.track.internal.common;

public enum TrackEnv {
    RELEASE,
    TEST;

    TrackEnv() {
    }
}
