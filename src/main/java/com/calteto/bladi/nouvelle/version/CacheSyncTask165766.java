/*
 * For each item of Radio165766's playlist, clears a cached mark whose file is gone, starts queued
 * downloads and sets the playback state of the entries from the audio service. The work runs on a
 * background thread that reads the screen's fields directly; only the redraw in onPostExecute runs
 * on the UI thread, and it runs only when the pass reports a change.
 */
package com.calteto.bladi.nouvelle.version;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Off the UI thread, reconciles each of Radio165766's playlist items' cache entries with the
 * storage and the playback state, and returns whether anything changed. Radio165766 cancels it
 * in onStop.
 */
final class CacheSyncTask165766 extends AsyncTask<Void, Void, Boolean> {

    CacheSyncTask165766(Radio165766 radio) {
        this.radio = radio;
    }

    protected final Boolean doInBackground(Void... params) {
        boolean changed = false;

        // Without both a playlist and a cache service, nothing is touched and the result is false.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return Boolean.FALSE;
        }

        // Both connection checks are taken once, so a change halfway through the pass does not
        // split the items.
        boolean connected = ConnectionState.isConnected();
        boolean writable = ConnectionState.isAvailable();
        // Items can be current only when the service holds this same playlist; otherwise they are
        // compared with AudioItem.none().
        boolean samePlaylist = radio.audioService != null
                && radio.playlist.isSameAs(radio.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.none();
        // The item count is fixed at the start of the pass.
        int count = radio.playlist.size();

        // Stops early on cancellation; changes made so far are still reported.
        for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem track = radio.playlist.getItem(i);

            // Null items take no part in either step.
            if (track == null) {
                continue;
            }

            String url = track.getUri();
            // Worked out once per item and used by both the stop reset and the current-item step.
            boolean isCurrent = samePlaylist && track.isSameAs(currentItem);

            // Items without an entry can still be set as the current item below.
            if (radio.audioCacheService.contains(url)) {
                CacheItem cacheItem = radio.audioCacheService.getItem(url);

                // The cached mark is dropped when the storage is gone or the file is missing.
                if (cacheItem.isCached() && (!connected || !radio.isCachedFile(url))) {
                    radio.audioCacheService.setCached(url, false);
                    changed = true;
                }

                // Without the audio service only the cached mark is reconciled.
                if (radio.audioService == null) {
                    continue;
                }

                CacheState state = cacheItem.getStatus();

                // A queued item starts its download while the storage is writable. Any item still
                // playing or streaming that is not current is reset to STOPPED.
                if (writable && state == CacheState.QUEUED) {
                    // Downloads start only for downloadable items whose player type is not a
                    // stream; starting one does not mark the pass as changed.
                    if (track.isDownloadable() && !track.getPlayerType().isStream()) {
                        radio.audioCacheService.download(url, false, false);
                    }
                } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !isCurrent) {
                    radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                    changed = true;
                }
            }

            // The current item takes STREAMING, PLAYING or PAUSED from the service; when the
            // service is neither playing nor paused, the item's status is left alone.
            if (isCurrent) {
                if (radio.audioService.isPlaying()) {
                    // changed is set even if the entry already had this state, so while something
                    // plays every pass triggers a redraw.
                    radio.audioCacheService.setStatus(url, radio.audioService.isStreaming()
                            ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                } else if (radio.audioService.isPaused()) {
                    radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                    changed = true;
                }
            }
        }

        return Boolean.valueOf(changed);
    }

    /**
     * The list is redrawn only when something changed and the task was not cancelled.
     */
    protected final void onPostExecute(Boolean changed) {
        if (!isCancelled() && changed.booleanValue()) {
            // The adapter must be a BaseAdapter for the cast to succeed.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    final Radio165766 radio;
}
