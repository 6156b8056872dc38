package com.calteto.bladi.nouvelle.version;

/**
 * Refreshes, off the UI thread, the cache entries of Radio165759's playlist. Each non-null item
 * found in the AudioCacheService can lose a stale cached flag, have a queued download started when
 * allowed, or move from PLAYING or STREAMING to STOPPED. The service's current item is marked
 * STREAMING, PLAYING or PAUSED from live playback. With no AudioService the pass only clears
 * cached flags. The Boolean result says whether any write was counted, and onPostExecute calls
 * notifyDataSetChanged only when it is true and the task is not cancelled.
 */
final class CacheStateUpdateTaskV2 extends android.os.AsyncTask {
    /**
     * Nothing in this class sets radio, so it has to be filled in before execution, or reading
     * radio.playlist throws NullPointerException.
     */
    Radio165759 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        
        // Early return if there's nothing to refresh
        if (radio.playlist == null || radio.audioCacheService == null) {
            // Returning false keeps onPostExecute from notifying the adapter.
            return new java.lang.Boolean(changed);
        }
        
        // Read the connection state once for the whole pass
        boolean connected = ConnectionState.isConnected();
        boolean downloadAllowed = ConnectionState.isAvailable();
        
        AudioItem currentItem;
        boolean samePlaylist;
        String itemId;
        CacheItem cacheItem;
        AudioItem item;
        boolean isCurrent;
        int count;
        int i;
        CacheState state;

        if (radio.audioService != null) {
            // samePlaylist means the service holds this same playlist, not that audio is running.
            // Otherwise AudioItem.none() makes isCurrent false for every item.
            samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
            currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.none();

            count = radio.playlist.size();
            i = 0;
            // Checking isCancelled per item lets a cancel end the loop early without undoing
            // earlier writes.
            while (i < count && !isCancelled()) {
                item = radio.playlist.getItem(i);
                if (item != null) {
                    itemId = item.getUri();
                    isCurrent = item.isSameAs(currentItem);

                    if (radio.audioCacheService.contains(itemId)) {
                        cacheItem = radio.audioCacheService.getItem(itemId);
                        
                        // Clear the cached flag unless connected and the item is to be kept
                        if (cacheItem.isCached() && (!connected || !radio.isCached(itemId))) {
                            radio.audioCacheService.setCached(itemId, false);
                            changed = true;
                        }

                        // Start queued downloads when allowed
                        state = cacheItem.getStatus();
                        // Streams and non-downloadable items remain QUEUED, and the download call
                        // does not set changed.
                        if (downloadAllowed && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getPlayerType().isStream()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Only stop if not actively playing this specific item
                            if (!samePlaylist || !isCurrent) {
                                radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // Update current playing item state
                    if (samePlaylist && isCurrent) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                            } else {
                                radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                            }
                            changed = true;
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                i++;
            }
        } else {
            // No audio service: only clear cached flags
            count = radio.playlist.size();
            i = 0;
            while (i < count && !isCancelled()) {
                item = radio.playlist.getItem(i);
                if (item != null) {
                    itemId = item.getUri();
                    if (radio.audioCacheService.contains(itemId)) {
                        cacheItem = radio.audioCacheService.getItem(itemId);
                        if (cacheItem.isCached() && (!connected || !radio.isCached(itemId))) {
                            radio.audioCacheService.setCached(itemId, false);
                            changed = true;
                        }
                    }
                }
                i++;
            }
        }
        
        // The boxed Boolean is what onPostExecute unboxes.
        return new java.lang.Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
        // Nothing to clean up
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            // The adapter is cast to BaseAdapter just for notifyDataSetChanged; when none is set,
            // nothing is refreshed.
            android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
