package com.calteto.bladi.nouvelle.version;

/**
 * What happens at the end of a track or of the playlist.
 */
public enum RepeatMode {
    /**
     * OFF stops after the last track, ONE_TRACK plays the current track again, ALL_TRACKS starts
     * over from the first track after the last one.
     */
    OFF, ONE_TRACK, ALL_TRACKS
}
