/*
 * Names the two gradient kinds a fill can use: linear and radial.
 */
package com.oplus.anim.model.content;

public enum GradientType {
    LINEAR,
    RADIAL;

    GradientType() {
    }
}
