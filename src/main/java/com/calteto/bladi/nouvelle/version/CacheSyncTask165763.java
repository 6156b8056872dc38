/*
 * Brings every cache entry of the screen's playlist in line with the storage and the audio
 * service: it drops stale cached marks, starts queued downloads and moves the playback states. It
 * reads the screen's playlist, audioService and audioCacheService fields directly on a background
 * thread. The Boolean it returns reaches onPostExecute on the UI thread and decides whether the
 * list is redrawn.
 */
package com.calteto.bladi.nouvelle.version;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Off the UI thread, reconciles each of Radio165763's playlist items' cache entries with the
 * storage and the playback state, and returns whether anything changed. Radio165763 cancels it
 * in onStop.
 */
final class CacheSyncTask165763 extends AsyncTask<Void, Void, Boolean>
{

    CacheSyncTask165763(Radio165763 radio)
    {
        this.radio = radio;
    }

    protected final Boolean doInBackground(Void... params)
    {
        boolean changed = false;
        // Without both a playlist and a cache service, nothing is touched and the result is false.
        if(radio.playlist == null || radio.audioCacheService == null)
            return Boolean.valueOf(false);
        // Both checks are read once for the whole pass, so every item is judged against the same
        // values.
        boolean connected = ConnectionState.isConnected();
        boolean writable = ConnectionState.isAvailable();
        // Items can be current only when the service holds this same playlist; otherwise they are
        // compared with AudioItem.none().
        boolean samePlaylist = radio.audioService != null && radio.playlist.isSameAs(radio.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.none();
        // The size is read once; the loop uses it as the bound.
        int count = radio.playlist.size();
        // Stops early on cancellation; changes made so far are still reported.
        for(int i = 0; i < count && !isCancelled(); i++)
        {
            AudioItem item = radio.playlist.getItem(i);
            // A null item is skipped entirely, including the current-item step.
            if(item == null)
                continue;
            String uri = item.getUri();
            // An item without an entry skips the reconciling below but can still have its state
            // set by the current-item step.
            if(radio.audioCacheService.contains(uri))
            {
                CacheItem cacheItem = radio.audioCacheService.getItem(uri);
                // The cached mark is dropped when the storage is gone or the file is missing.
                if(cacheItem.isCached() && (!connected || !radio.isCached(uri)))
                {
                    radio.audioCacheService.setCached(uri, false);
                    changed = true;
                }
                // Without the audio service only the cached mark is reconciled.
                if(radio.audioService == null)
                    continue;
                CacheState state = cacheItem.getStatus();
                // A queued item starts its download while the storage is writable. Any item still
                // playing or streaming that is not current is reset to STOPPED.
                if(writable && state == CacheState.QUEUED)
                {
                    // Only downloadable items whose player type is not a stream are downloaded,
                    // and starting a download does not count as a change.
                    if(item.isDownloadable() && !item.getPlayerType().isStream())
                        radio.audioCacheService.download(uri, false, false);
                } else
                if((state == CacheState.PLAYING || state == CacheState.STREAMING) && !(samePlaylist && item.isSameAs(currentItem)))
                {
                    // Example: item A was PLAYING and the service moved on to B; A becomes STOPPED
                    // here and B takes PLAYING below.
                    radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                    changed = true;
                }
            }
            // The current item takes STREAMING, PLAYING or PAUSED from the service; when the
            // service is neither playing nor paused, the item's status is left alone.
            if(samePlaylist && item.isSameAs(currentItem))
            {
                if(radio.audioService.isPlaying())
                {
                    // changed is set even when the state was already the same, so every pass
                    // during playback redraws the list.
                    radio.audioCacheService.setStatus(uri, radio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                } else
                if(radio.audioService.isPaused())
                {
                    radio.audioCacheService.setStatus(uri, CacheState.PAUSED);
                    changed = true;
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    protected final void onPostExecute(Boolean changed)
    {
        // The list is redrawn only when something changed and the task was not cancelled.
        if(!isCancelled() && changed.booleanValue())
        {
            // The screen's list adapter is expected to be a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    final Radio165763 radio;
}
