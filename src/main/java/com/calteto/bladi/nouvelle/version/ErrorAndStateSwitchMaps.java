package com.calteto.bladi.nouvelle.version;

/**
 * Lookup tables from each enum's ordinal to a fixed case number, so switches over PlaylistStatus,
 * PlaybackState and RepeatMode do not depend on the order the constants are declared in.
 */
final class ErrorAndStateSwitchMaps {
    
    static final int[] $SwitchMap$com$radio$bladi$nouvelle$version$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$radio$bladi$nouvelle$version$PlaybackState;
    static final int[] $SwitchMap$com$radio$bladi$nouvelle$version$RepeatMode;
    
    static {
        // Each entry is guarded. If a constant is missing at run time, the NoSuchFieldError is
        // swallowed and its slot stays 0, which matches no case.
        try {
            $SwitchMap$com$radio$bladi$nouvelle$version$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
        }
        
        try {
            $SwitchMap$com$radio$bladi$nouvelle$version$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
        }
        
        try {
            $SwitchMap$com$radio$bladi$nouvelle$version$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch(NoSuchFieldError e) {
        }
        
        // Sized from values() so every ordinal has a slot; unlisted constants read 0 and fall to
        // the default branch.
        $SwitchMap$com$radio$bladi$nouvelle$version$PlaybackState = new int[PlaybackState.values().length];
        
        try {
            $SwitchMap$com$radio$bladi$nouvelle$version$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
        }
        
        try {
            $SwitchMap$com$radio$bladi$nouvelle$version$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
        }
        
        try {
            $SwitchMap$com$radio$bladi$nouvelle$version$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch(NoSuchFieldError e) {
        }
        
        try {
            $SwitchMap$com$radio$bladi$nouvelle$version$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch(NoSuchFieldError e) {
        }
        
        $SwitchMap$com$radio$bladi$nouvelle$version$RepeatMode = new int[RepeatMode.values().length];
        
        try {
            $SwitchMap$com$radio$bladi$nouvelle$version$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
        }
        
        try {
            $SwitchMap$com$radio$bladi$nouvelle$version$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
        }
        
        try {
            $SwitchMap$com$radio$bladi$nouvelle$version$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch(NoSuchFieldError e) {
        }
    }
}
