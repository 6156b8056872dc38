/*
 * Reads and updates the cache entries by URI; the setters take that URI under the name file.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * The cache entries, keyed by the track's URI: its file path, whether the file is cached, its
 * state and its saved playback progress. AudioCacheMap holds them; AudioCacheService forwards
 * every call to its map.
 */
public interface CacheStore {
    CacheItem getItem(String localUri);

    CacheState getStatus(String localUri);

    boolean isCached(String localUri);

    String getFilePath(String localUri);

    String getFileName(String localUri);

    /**
     * The path a download of this URI is saved to, inside getCacheDirectory.
     */
    String createFilePath(String localUri);

    String getCacheDirectory();

    /**
     * The sync tasks check this before getItem, so only real entries are reconciled.
     */
    boolean contains(String localUri);

    void setCallback(CacheListener callback);

    void setProgress(String file, int progress);

    /**
     * Sets progress and state in one call instead of two.
     */
    void setProgressStatus(String file, int progress, CacheState status);

    void setStatus(String file, CacheState status);

    void setCached(String file, boolean isCached);

    void setFilePath(String file, String filePath);
}
