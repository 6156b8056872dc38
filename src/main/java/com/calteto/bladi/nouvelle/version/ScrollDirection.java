package com.calteto.bladi.nouvelle.version;

/**
 * An enumeration representing the scrolling state.
 */
public enum ScrollDirection {
    /**
     * NONE means no scroll in progress. DOWN and UP give the direction.
     */
    NONE, DOWN, UP
}
