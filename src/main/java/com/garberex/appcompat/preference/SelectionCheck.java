package com.garberex.appcompat.preference;

/**
 * Single-method interface whose implementers report availability as a boolean.
 */
public interface SelectionCheck {
    boolean isAvailable();
}
