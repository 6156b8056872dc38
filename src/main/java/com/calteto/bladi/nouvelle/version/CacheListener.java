/*
 * Receives every state change of a cache entry, with the entry's URI and its new state.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Told by the cache map each time an entry's state is set.
 */
public interface CacheListener {
    void onStatusChanged(String localUri, CacheState status);
}
