/*
 * Keeps the radio's playlist in step with its audio cache service and player on the AsyncTask
 * worker thread. For each track, a stale cached flag is cleared, a queued track may be sent to
 * download, and the play status is matched to the player's current item. The pass returns true
 * when any entry changed, and onPostExecute then redraws the list through its adapter.
 * Cancellation ends the loop between tracks, and writes made before it are kept.
 */
package com.calteto.bladi.nouvelle.version;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask: params are ignored, and the Boolean result is carried as Object to onPostExecute.
 */
final class SecondaryCacheSyncTask extends AsyncTask {

    /**
     * Must be set before execute, because the pass reads its fields without a null check.
     */
    Radio165765 radio;

    // Brings the cache flags and play states of the playlist's tracks in line with the player
    private Boolean syncCacheStates() {
        boolean dirty = false;
        // A missing playlist or audio cache service ends the pass at once with false.
        if (radio.playlist == null || (radio.audioCacheService == null)) {
            return false;
        } else {
            // Storage state is read once per pass, so all tracks are judged against one snapshot.
            boolean connected = ConnectionState.isConnected();
            boolean downloadAllowed = ConnectionState.isAvailable();

            // Play states are reconciled only when a player is bound; the else branch handles
            // cached flags alone.
            if (radio.audioService != null) {
                boolean samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem curItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.none();
                int iter = 0;
                // The track count is fixed at the start, and isCancelled is rechecked before each
                // track.
                for (int count = radio.playlist.size(); iter < count && !isCancelled(); ++iter) {
                    AudioItem item = radio.playlist.getItem(iter);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(curItem);
                        // A track with no cache entry skips this block but can still be given a
                        // play state below.
                        if (radio.audioCacheService.contains(id)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            if (cacheItem.isCached()) {
                                // A cached flag survives only on readable storage for a
                                // track that isCached reports; otherwise it is cleared.
                                boolean keep = connected && Radio165765.isCached(radio, id);
                                if (!keep) {
                                    radio.audioCacheService.setCached(id, false);
                                    dirty = true;
                                }
                            }

                            CacheState stat = cacheItem.getStatus();
                            // On writable storage, a queued, downloadable, non-stream track
                            // is sent to download without marking the list dirty.
                            if ((downloadAllowed) && (stat == CacheState.QUEUED)) {
                                if (item.isDownloadable() && !item.getPlayerType().isStream())
                                    radio.audioCacheService.download(item.getUri(), false, false);
                            } else if (((stat == CacheState.PLAYING)
                                    || (stat == CacheState.STREAMING))
                                    && ((!samePlaylist) || (!isCurrent))) {
                                // Example: the player has moved to track 4 while track 3 still
                                // reads STREAMING; track 3 is not current and is set to STOPPED.
                                radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                dirty = true;
                            }
                        }

                        // The status is written even for a track with no cache entry, and the list
                        // is marked dirty on every pass while playing or paused; a stopped current
                        // track keeps its status.
                        if (samePlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    dirty = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }

            } else {
                // With no player, there is no current item to compare, so play statuses are left
                // untouched.
                int iter = 0;
                for (int count = radio.playlist.size(); iter < count && !isCancelled(); ++iter) {
                    AudioItem item = radio.playlist.getItem(iter);
                    if (item != null) {
                        String id = item.getUri();
                        if (radio.audioCacheService.contains(id)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            if (cacheItem.isCached()) {
                                boolean keep = connected && Radio165765.isCached(radio, id);
                                if (!keep) {
                                    radio.audioCacheService.setCached(id, false);
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            }

            // True when at least one entry was changed, which causes the adapter redraw.
            return dirty;
        }
    }

    protected final Object doInBackground(Object params[]) {
        return syncCacheStates();
    }

    /**
     * A cancelled pass keeps the changes it already made, with no redraw.
     */
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread and redraws only after an uncancelled pass that changed something.
        if (!isCancelled()) {
            if (((Boolean) result).booleanValue()) {
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                // Without an adapter, the redraw is skipped.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
