package com.calteto.bladi.nouvelle.version;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each cached entry's cached flag and state in line with connectivity
 * and the audio service. The Boolean result tells onPostExecute whether the list needs a refresh.
 */
final class RadioCacheSyncTask extends AsyncTask {

    // Brings the cache states in line with the playlist and the current playback; returns whether anything changed
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        // Both the playlist and the cache service must be present; otherwise nothing is touched
        // and the result is false.
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            boolean flag1 = ConnectionState.isConnected();
            boolean flag2 = ConnectionState.isAvailable();
            if(radio.audioService != null)
            {
                // The service's current item is used only when it plays this same playlist.
                // Otherwise AudioItem.none() stands in, so no entry below counts as current.
                boolean flag3 = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem audioitem;
                int i1;
                if(flag3)
                    audioitem = radio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.none();
                i1 = radio.playlist.size();
                // The loop checks isCancelled() on every pass, so a cancelled task stops early.
                // Changes already made are kept.
                for(int j = 0; j < i1 && !isCancelled(); j++)
                {
                    AudioItem audioitem1 = radio.playlist.getItem(j);
                    if(audioitem1 == null)
                        continue;
                    String s = audioitem1.getUri();
                    boolean flag4 = audioitem1.isSameAs(audioitem);
                    if(radio.audioCacheService.contains(s))
                    {
                        CacheItem cacheitem = radio.audioCacheService.getItem(s);
                        // A cached entry is cleared when offline, or when its cache file is
                        // gone.
                        if(cacheitem.isCached() && (!flag1 || !Radio165761.isCached(radio, s)))
                        {
                            radio.audioCacheService.setCached(s, false);
                            flag = true;
                        }
                        CacheState cachestate = cacheitem.getStatus();
                        // A queued entry goes to download only when the cache storage is writable
                        // and the item is downloadable and not a stream.
                        if(flag2 && cachestate == CacheState.QUEUED)
                        {
                            boolean flag5 = audioitem1.isDownloadable();
                            if(flag5 && !audioitem1.getPlayerType().isStream())
                                radio.audioCacheService.download(audioitem1.getUri(), false, false);
                        } else
                        if(cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                        {
                            // A PLAYING or STREAMING mark on anything but the current item of the
                            // matching playlist is reset to STOPPED.
                            if(!flag3 || !flag4)
                            {
                                radio.audioCacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                    }
                    // Only the current item of the matching playlist gets a live state. If the
                    // service is neither playing nor paused, its state is left as it is.
                    if(!flag3 || !flag4)
                        continue;
                    if(radio.audioService.isPlaying())
                    {
                        if(radio.audioService.isStreaming())
                        {
                            radio.audioCacheService.setStatus(s, CacheState.STREAMING);
                            flag = true;
                        } else
                        {
                            radio.audioCacheService.setStatus(s, CacheState.PLAYING);
                            flag = true;
                        }
                    } else
                    if(radio.audioService.isPaused())
                    {
                        radio.audioCacheService.setStatus(s, CacheState.PAUSED);
                        flag = true;
                    }
                }

            } else
            {
                // Without the audio service only the cached flags are reconciled; states are not
                // changed.
                int k = radio.playlist.size();
                for(int l = 0; l < k && !isCancelled(); l++)
                {
                    AudioItem audioitem2 = radio.playlist.getItem(l);
                    if(audioitem2 == null)
                        continue;
                    String s1 = audioitem2.getUri();
                    if(radio.audioCacheService.contains(s1) && radio.audioCacheService.getItem(s1).isCached() && (!flag1 || !Radio165761.isCached(radio, s1)))
                    {
                        radio.audioCacheService.setCached(s1, false);
                        flag = true;
                    }
                }

            }
        } else
        if(radio.playlist != null)
        {
            AudioCacheService cacheService = radio.audioCacheService;
        }
        return new Boolean(flag);
    }

    Radio165761 radio;

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        if(!isCancelled())
        {
            boolean flag = boolean1.booleanValue();
            // The list is notified only when the pass changed something.
            if(flag)
            {
                BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            }
        }
    }
}
