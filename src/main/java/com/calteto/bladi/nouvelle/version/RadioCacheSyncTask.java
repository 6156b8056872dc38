package com.calteto.bladi.nouvelle.version;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each cached entry's cached flag and state in line with connectivity
 * and the audio service. The Boolean result tells onPostExecute whether the list needs a refresh.
 */
final class RadioCacheSyncTask extends AsyncTask {

    // Brings the cache states in line with the playlist and the current playback; returns whether anything changed
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        // Both the playlist and the cache service must be present; otherwise nothing is touched
        // and the result is false.
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            boolean connected = ConnectionState.isConnected();
            boolean downloadAllowed = ConnectionState.isAvailable();
            if(radio.audioService != null)
            {
                // The service's current item is used only when it plays this same playlist.
                // Otherwise AudioItem.none() stands in, so no entry below counts as current.
                boolean samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentItem;
                int count;
                if(samePlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.none();
                count = radio.playlist.size();
                // The loop checks isCancelled() on every pass, so a cancelled task stops early.
                // Changes already made are kept.
                for(int j = 0; j < count && !isCancelled(); j++)
                {
                    AudioItem item = radio.playlist.getItem(j);
                    if(item == null)
                        continue;
                    String id = item.getUri();
                    boolean isCurrent = item.isSameAs(currentItem);
                    if(radio.audioCacheService.contains(id))
                    {
                        CacheItem cacheItem = radio.audioCacheService.getItem(id);
                        // A cached entry is cleared when offline, or when its cache file is
                        // gone.
                        if(cacheItem.isCached() && (!connected || !Radio165761.isCached(radio, id)))
                        {
                            radio.audioCacheService.setCached(id, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getStatus();
                        // A queued entry goes to download only when the cache storage is writable
                        // and the item is downloadable and not a stream.
                        if(downloadAllowed && state == CacheState.QUEUED)
                        {
                            if(item.isDownloadable() && !item.getPlayerType().isStream())
                                radio.audioCacheService.download(item.getUri(), false, false);
                        } else
                        if(state == CacheState.PLAYING || state == CacheState.STREAMING)
                        {
                            // A PLAYING or STREAMING mark on anything but the current item of the
                            // matching playlist is reset to STOPPED.
                            if(!samePlaylist || !isCurrent)
                            {
                                radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // Only the current item of the matching playlist gets a live state. If the
                    // service is neither playing nor paused, its state is left as it is.
                    if(!samePlaylist || !isCurrent)
                        continue;
                    if(radio.audioService.isPlaying())
                    {
                        if(radio.audioService.isStreaming())
                        {
                            radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                            changed = true;
                        } else
                        {
                            radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                            changed = true;
                        }
                    } else
                    if(radio.audioService.isPaused())
                    {
                        radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                    }
                }

            } else
            {
                // Without the audio service only the cached flags are reconciled; states are not
                // changed.
                int k = radio.playlist.size();
                for(int l = 0; l < k && !isCancelled(); l++)
                {
                    AudioItem item = radio.playlist.getItem(l);
                    if(item == null)
                        continue;
                    String id = item.getUri();
                    if(radio.audioCacheService.contains(id) && radio.audioCacheService.getItem(id).isCached() && (!connected || !Radio165761.isCached(radio, id)))
                    {
                        radio.audioCacheService.setCached(id, false);
                        changed = true;
                    }
                }

            }
        }
        return new Boolean(changed);
    }

    Radio165761 radio;

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        if(!isCancelled())
        {
            // The list is notified only when the pass changed something.
            if(changed.booleanValue())
            {
                BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            }
        }
    }
}
