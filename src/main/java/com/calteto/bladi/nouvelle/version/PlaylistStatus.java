/*
 * The steps a playlist manager goes through, loading, expanding and saving, each with a running
 * value followed by its possible outcomes: done, error or cancelled.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * The status of a playlist manager. Its name is stored in the manager's preferences and sent in
 * the STATUS extra of its broadcasts, and read back with valueOf.
 */
public enum PlaylistStatus {
    /** Nothing has been stored yet. */
    UNKNOWN,
    LOADING,
    /** The loaded file was young enough and has become the current playlist. */
    FRESH,
    /** The file exists but is older than the allowed age, so it was not used. */
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
