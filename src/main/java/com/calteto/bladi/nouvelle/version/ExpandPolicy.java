package com.calteto.bladi.nouvelle.version;

/**
 * How the playlist entries of a playlist are expanded.
 */
public enum ExpandPolicy {
    /**
     * The playlist manager fetches each playlist entry and puts the streams it lists in its place.
     */
    AUTOMATIC
}
