/*
 * Four player states. PlaylistAdapter shows the name() of one of them on the current row.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * The state of the audio player. The names travel as strings in broadcasts and preferences and
 * are parsed back with valueOf, so they are spelled exactly as written here.
 */
public enum PlaybackState {
    Preparing, Stopped, Playing, Paused
}
