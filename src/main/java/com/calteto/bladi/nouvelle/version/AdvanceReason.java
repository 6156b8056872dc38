package com.calteto.bladi.nouvelle.version;

/**
 * Why a playlist moves on to another track.
 */
public enum AdvanceReason {
    /**
     * The user asked for the next track, so it moves on even when one track is repeated.
     */
    MANUAL
}
