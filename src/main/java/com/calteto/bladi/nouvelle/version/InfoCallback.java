/*
 * A single-method contract, so both tag loaders can report to whichever screen started them.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Receives the tags read by an AssetLoadTask or a StreamLoadTask, on the UI thread. The info is
 * null when there was nothing to read.
 */
interface InfoCallback {
    void onTrackInfo(TrackInfo info);
}
