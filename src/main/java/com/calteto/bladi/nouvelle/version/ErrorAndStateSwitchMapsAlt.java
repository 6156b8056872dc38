/*
 * Fills three int arrays on class load, each indexed by the ordinal of PlaylistStatus,
 * PlaybackState or RepeatMode. Listed constants receive case numbers 1, 2, 3 and so on in the
 * order given. Any ordinal not listed stays 0, a value that no case uses.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Lookup tables from each enum's ordinal to a fixed case number, so switches over PlaylistStatus,
 * PlaybackState and RepeatMode do not depend on the order the constants are declared in.
 */
final class ErrorAndStateSwitchMapsAlt {
    
    /**
     * Its length comes from values() at runtime, so no ordinal of the loaded enum can fall outside
     * the array.
     */
    static final int[] PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
    static final int[] PLAYBACK_STATE;
    static final int[] REPEAT_MODE;
    
    static {
        try {
            // Wrapping each entry in its own try confines a NoSuchFieldError for a vanished
            // constant to that one entry, and initialization carries on.
            PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
        }
        
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
        }
        
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch(NoSuchFieldError e) {
        }
        
        // Example: RepeatMode.ALL_TRACKS always maps to 3, even if its ordinal changes, so
        // switches over this table keep their meaning.
        PLAYBACK_STATE = new int[PlaybackState.values().length];
        
        try {
            PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
        }
        
        try {
            PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
        }
        
        try {
            PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
        } catch(NoSuchFieldError e) {
        }
        
        try {
            PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
        } catch(NoSuchFieldError e) {
        }
        
        REPEAT_MODE = new int[RepeatMode.values().length];
        
        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
        }
        
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
        }
        
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch(NoSuchFieldError e) {
        }
    }
}
