/*
 * Brings the cache service's per-item records into line with the activity's playlist on a
 * background thread. doInBackground walks the playlist items until cancelled. It unmarks cached
 * files that are no longer available, hands queued downloads back to the cache service, and sets
 * PLAYING, STREAMING, PAUSED or STOPPED to match the playback service. It returns whether any
 * record was written, and onPostExecute, on the UI thread, refreshes the list adapter only in that
 * case.
 */
package com.calteto.bladi.nouvelle.version;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask2 extends AsyncTask {
    
    /**
     * Must be assigned before execute, because doInBackground reads it without a null check.
     */
    Radio165760 activity;
    
    @Override
    protected final Object doInBackground(Object[] params) {
        // Becomes true once any cached flag or status is written and is never set back to false
        // inside a loop.
        boolean changed;
        if(this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean connected = ConnectionState.isConnected();
            boolean downloadAllowed = ConnectionState.isAvailable();
            if(this.activity.audioService != null) {
                // When the activity and the service show different playlists, current is
                // AudioItem.none(), so no item counts as current.
                boolean samePlaylist = this.activity.playlist
                        .isSameAs(this.activity.audioService.getPlaylist());
                AudioItem current = samePlaylist ? this.activity.audioService.getCurrentItem()
                        : AudioItem.none();
                int size = this.activity.playlist.size();
                changed = false;
                // isCancelled is checked once per item, so cancelling stops the walk between
                // items, not partway through one.
                for(int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    // Null entries are skipped and cause no change.
                    if(item == null) {
                        continue;
                    }
                    
                    String id = item.getUri();
                    boolean isCurrent = item.isSameAs(current);
                    // Items with no cache record skip these checks but can still receive a status
                    // below if they are current.
                    if(this.activity.audioCacheService.contains(id)) {
                        CacheItem cacheItem = this.activity.audioCacheService.getItem(id);
                        // A file stays marked cached only while connected and isCached holds for
                        // the id.
                        if(cacheItem.isCached()
                                && !(connected && this.activity.isCached(id))) {
                            this.activity.audioCacheService.setCached(id, false);
                            changed = true;
                        }
                        
                        CacheState cacheState = cacheItem.getStatus();
                        // When downloads are allowed, queued downloadable entries that are not
                        // streams are handed to download again.
                        if(downloadAllowed && cacheState == CacheState.QUEUED) {
                            if(item.isDownloadable() && !item.getPlayerType().isStream()) {
                                this.activity.audioCacheService.download(item.getUri(), false,
                                        false);
                            }
                        } else if(cacheState == CacheState.PLAYING || cacheState == CacheState
                                .STREAMING) {
                            // A PLAYING or STREAMING record is kept only for the current item of
                            // the same playlist; any other item drops to STOPPED.
                            if(!samePlaylist || !isCurrent) {
                                this.activity.audioCacheService.setStatus(id, CacheState
                                        .STOPPED);
                                changed = true;
                            }
                        }
                    }
                    
                    // While the service is playing or paused, the current item is rewritten on
                    // every run, so changed is true and the adapter refreshes each time; a stopped
                    // service writes nothing here.
                    if(samePlaylist && isCurrent) {
                        if(this.activity.audioService.isPlaying()) {
                            if(this.activity.audioService.isStreaming()) {
                                this.activity.audioCacheService
                                        .setStatus(id, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.activity.audioCacheService.setStatus(id, CacheState
                                        .PLAYING);
                                changed = true;
                            }
                        } else if(this.activity.audioService.isPaused()) {
                            this.activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // With no playback service there is no current item, so only stale cached flags
                // are cleared and statuses and downloads are left alone.
                int size = this.activity.playlist.size();
                changed = false;
                for(int i = 0; i < size && !this.isCancelled(); ++i) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if(item == null) {
                        continue;
                    }
                    
                    String id = item.getUri();
                    // Example: if connected is false, every item whose record is cached gets
                    // unmarked and changed becomes true.
                    if(this.activity.audioCacheService.contains(id) && this.activity
                            .audioCacheService.getItem(id).isCached()
                            && !(connected && this.activity.isCached(id))) {
                        this.activity.audioCacheService.setCached(id, false);
                        changed = true;
                    }
                }
            }
        } else {
            // With no playlist or no cache service there is nothing to reconcile, so the adapter
            // is not refreshed.
            changed = false;
        }
        
        return new Boolean(changed);
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A task cancelled after its background work has finished still skips the adapter refresh.
        if(!this.isCancelled()) {
            if(changed.booleanValue()) {
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            
        }
    }
}
