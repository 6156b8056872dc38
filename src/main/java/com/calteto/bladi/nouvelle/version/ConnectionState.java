/*
 * Reads the external storage state to answer two questions: whether cached files can be read, and
 * whether they can be written or deleted.
 */
package com.calteto.bladi.nouvelle.version;

import android.os.Environment;

/**
 * The cache's connection to the shared storage its files live on (AudioCacheMap's cache
 * directory). Cached files can be read while the storage is mounted, even read-only; downloads
 * and deletions need it mounted for writing.
 */
final class ConnectionState {
    private ConnectionState() {
    }

    /**
     * True while cached files can be read.
     */
    static boolean isConnected() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts here, so reads work while writes are refused; any other state,
        // such as unmounted or shared, gives false.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * True while files can be downloaded to the cache or deleted from it.
     */
    static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
