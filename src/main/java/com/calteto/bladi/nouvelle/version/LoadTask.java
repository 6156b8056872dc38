/*
 * Base type of the track info lookups. It adds two static helpers for lookups that use
 * MediaMetadataRetriever: readTags turns three tags into a TrackInfo, and release frees the
 * retriever.
 */
package com.calteto.bladi.nouvelle.version;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * The track info lookup a screen keeps while dialog 3 is up, and cancels when the dialog is
 * cancelled: a MetadataTask for a live stream, an AssetLoadTask or a StreamLoadTask otherwise.
 */
abstract class LoadTask<P, R> extends AsyncTask<P, Void, R> {

    /**
     * Reads artist, album and year from a retriever whose data source is set. Returns null when
     * the file has none of the three tags; a single missing tag is an empty string.
     */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        // Example: a file with only an artist tag gives TrackInfo(artist, "", ""). A file with no
        // tags gives null, which LoadCallback shows as blank fields.
        if (artist == null && album == null && year == null) {
            return null;
        }
        return new TrackInfo(artist != null ? artist : "", album != null ? album : "",
                year != null ? year : "");
    }

    static void release(MediaMetadataRetriever retriever) {
        // A failing release is printed and swallowed, so callers can use this in a finally block
        // without handling a checked exception.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
