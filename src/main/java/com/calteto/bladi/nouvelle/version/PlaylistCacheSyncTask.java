/*
 * Walks the radio's playlist on the AsyncTask worker thread and reconciles each track's cache
 * entry with storage and the player. Cached flags that no longer hold are cleared, queued tracks
 * are sent to download, and play states follow the player's current item. doInBackground returns
 * whether anything changed, and onPostExecute then asks the list adapter to redraw. Cancellation
 * is checked between tracks, so a pass can stop part-way with its earlier writes kept.
 */
package com.calteto.bladi.nouvelle.version;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask: params are ignored, and the Boolean result travels as Object and is cast back in
 * onPostExecute.
 */
final class PlaylistCacheSyncTask extends AsyncTask {

    /**
     * Must be assigned before execute, because the pass dereferences it without a null check.
     */
    Radio165764 radio;

    // Brings the cache flags and play states of the playlist's tracks in line with the player
    private Boolean syncCacheStates() {
        int iter = 0;
        boolean dirty = false;
        // Without a playlist or cache service there is nothing to reconcile, so the pass reports
        // no change.
        if (radio.playlist == null || (radio.cacheService == null)) {
            return false;
        } else {
            // Storage state is read once, so every track in one pass is judged against the same
            // snapshot.
            boolean connected = ConnectionState.isConnected();
            boolean downloadAllowed = ConnectionState.isAvailable();

            // With a player bound, play states are reconciled as well; otherwise only cached flags
            // are checked.
            if (radio.audioService != null) {
                boolean samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem curItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.none();
                iter = 0;
                // The size is read once, and isCancelled is checked before each track, so a
                // cancelled task returns the dirty state reached so far.
                for (int count = radio.playlist.size(); iter < count && !isCancelled(); ++iter) {
                    AudioItem item = radio.playlist.getItem(iter);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(curItem);
                        // A track with no cache entry skips this block but can still get a play
                        // state below.
                        if (radio.cacheService.contains(id)) {
                            CacheItem cacheItem = radio.cacheService.getItem(id);
                            if (cacheItem.isCached()) {
                                // A cached flag is kept only on readable storage for a track that
                                // isCached reports; in every other case it is cleared.
                                boolean keep = connected && Radio165764.isCached(radio, id);
                                // Example: with connected false, keep is false and isCached is
                                // never called, so every cached flag in the list is cleared.
                                if (!keep) {
                                    radio.cacheService.setCached(id, false);
                                    dirty = true;
                                }
                            }

                            CacheState stat = cacheItem.getStatus();
                            // If writable, a queued track that is downloadable and not local goes
                            // to download. This branch never marks the list dirty.
                            if ((downloadAllowed) && (stat == CacheState.QUEUED)) {
                                if (item.isDownloadable() && !item.getPlayerType().isStream())
                                    radio.cacheService.download(item.getUri(), false, false);
                            } else if (((stat == CacheState.PLAYING)
                                    || (stat == CacheState.STREAMING))
                                    && ((!samePlaylist) || (!isCurrent))) {
                                // Example: the player is on track 2 while track 1's entry still
                                // says PLAYING; track 1 fails isCurrent and becomes STOPPED.
                                radio.cacheService.setStatus(id, CacheState.STOPPED);
                                dirty = true;
                            }
                        }

                        // The current track's status is set even without a cache entry, and each
                        // pass marks the list dirty again while playing or paused; a stopped
                        // current track keeps its status.
                        if (samePlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(id, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    radio.cacheService.setStatus(id, CacheState.PLAYING);
                                    dirty = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(id, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }

            } else {
                // With no player, there is no current item to compare, so play states are left as
                // they are.
                iter = 0;
                for (int count = radio.playlist.size(); iter < count && !isCancelled(); ++iter) {
                    AudioItem item = radio.playlist.getItem(iter);
                    if (item != null) {
                        String id = item.getUri();
                        if (radio.cacheService.contains(id)) {
                            CacheItem cacheItem = radio.cacheService.getItem(id);
                            if (cacheItem.isCached()) {
                                boolean keep = connected && Radio165764.isCached(radio, id);
                                if (!keep) {
                                    radio.cacheService.setCached(id, false);
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            }

            // True means at least one entry was changed, which triggers an adapter redraw.
            return dirty;
        }
    }

    protected final Object doInBackground(Object params[]) {
        return syncCacheStates();
    }

    /**
     * A cancelled pass keeps any changes it already wrote to the cache service, with no redraw.
     */
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread; the adapter is notified only when the pass changed something.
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
