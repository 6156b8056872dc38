/*
 * An immutable holder for the seven values parsed from a status page, built by MetadataTask and
 * read through plain getters. After a failure the screens receive the shared empty instance rather
 * than null, so they can show an item without its statistics.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * The status a stream's server reports on its status page: listeners now, stream status,
 * peak, max and unique listeners, bitrate and the song title on air. The song title is never
 * null. empty() is the one shared result that stands for "no statistics"; it is compared by
 * identity.
 */
final class LoadResult {
    /**
     * Every count is zero and the title is empty, so code that reads this instance without the
     * identity check still gets usable values.
     */
    private static final LoadResult EMPTY = new LoadResult(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * Nothing is checked: any int is accepted, including negative numbers from the page, and
     * songTitle is stored as given.
     */
    LoadResult(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static LoadResult empty() {
        return EMPTY;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    /** Nonzero while the stream is up. */
    int getStatus() {
        return status;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getBitrate() {
        // The bitrate is passed on exactly as the page states it; no unit is converted.
        return bitrate;
    }

    String getSongTitle() {
        // The title keeps any commas and surrounding spaces from the page, because MetadataTask
        // neither splits nor trims this field.
        return songTitle;
    }
}
