/*
 * Background task paired with an InfoCallback. doInBackground opens the first URI with
 * MediaMetadataRetriever and turns its tags into a TrackInfo through readTags. onPostExecute hands
 * that value, or null on failure, to the callback.
 */
package com.calteto.bladi.nouvelle.version;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads artist, album and year of the audio file at the URI given to execute() (a web address
 * or a file path) and hands them to the InfoCallback on the UI thread; null when there is
 * nothing to read.
 */
final class StreamLoadTask extends LoadTask<String, TrackInfo> {
    private final InfoCallback callback;

    StreamLoadTask(InfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only uris[0] is read. An empty argument list throws ArrayIndexOutOfBoundsException
            // inside the try, so it also yields null. The empty map adds no request headers.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // The file cannot be opened or read.
            e.printStackTrace();
            return null;
        } finally {
            // release runs in the finally block, so the retriever is freed on success and on
            // failure alike.
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        // A null info reaches the callback the same way a real one does, so every callback handles
        // both.
        callback.onTrackInfo(info);
    }
}
