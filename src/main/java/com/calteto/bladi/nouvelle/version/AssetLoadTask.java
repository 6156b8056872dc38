/*
 * Reads the tags of one asset off the UI thread through LoadTask and delivers the result to an
 * InfoCallback.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads artist, album and year of an asset through the AssetFileDescriptor given to execute(),
 * closes the descriptor, and hands the tags to the InfoCallback on the UI thread; null when
 * there is nothing to read.
 */
final class AssetLoadTask extends LoadTask<AssetFileDescriptor, TrackInfo> {
    private final InfoCallback callback;

    AssetLoadTask(InfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... afds) {
        // Only the first descriptor passed to execute() is read.
        AssetFileDescriptor afd = afds[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length limit the read to this asset's slice of the file behind the
            // descriptor.
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // The asset cannot be read.
            e.printStackTrace();
            return null;
        } finally {
            release(retriever);
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        // A null info from a failed read is passed on unchanged.
        callback.onTrackInfo(info);
    }
}
