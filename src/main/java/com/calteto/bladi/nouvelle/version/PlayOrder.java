package com.calteto.bladi.nouvelle.version;

/**
 * The order in which a playlist's tracks follow one another.
 */
public enum PlayOrder {
    /**
     * SEQUENTIAL plays the tracks in list order; SHUFFLE in a random order that visits each track
     * once before repeating.
     */
    SEQUENTIAL, SHUFFLE
}
