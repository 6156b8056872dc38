/*
 * Lists the states a cache entry moves through, from download to playback; NONE is the state of an
 * entry nothing has touched yet.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * State of one cache entry. The download states are set by AudioCacheService and its downloader
 * receiver; PLAYING, STREAMING, PAUSED and STOPPED are set by the screens' cache sync tasks. The
 * name travels in broadcasts and in the cache file, and valueOf brings it back.
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    READY,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
