/*
 * Reconciles the cache service's per-track records with the activity's playlist on a background
 * thread and returns whether any record changed, so onPostExecute redraws the list only then. With
 * the audio service bound, it clears cached flags, may start queued downloads and copies the
 * player's state onto the current item; without it, only cached flags are cleared. The radio field
 * must be set before the task runs, since doInBackground dereferences it.
 */
package com.calteto.bladi.nouvelle.version;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{
  Radio165757 radio;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    // Without a playlist or a cache service there is nothing to reconcile, and the result is
    // false.
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null))
    {
      // Both connection checks are read once, so every item in this pass is judged against the
      // same snapshot.
      boolean connected = ConnectionState.isConnected();
      boolean downloadAllowed = ConnectionState.isAvailable();
      if (this.radio.audioService != null)
      {
        boolean samePlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
        // Items can be current only when the service holds this same playlist; otherwise they are
        // compared with AudioItem.none().
        AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.none();
        int count = this.radio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.radio.playlist.getItem(i);
          if (item != null)
          {
            String id = item.getUri();
            boolean isCurrent = item.isSameAs(currentItem);
            if (this.radio.audioCacheService.contains(id))
            {
              // getItem is used without a null check, relying on the contains(id) test just above.
              CacheItem cacheItem = this.radio.audioCacheService.getItem(id);
              // drop the cached copy unless it may be kept while connected
              if ((cacheItem.isCached()) && ((!connected) || (!this.radio.isCached(id))))
              {
                this.radio.audioCacheService.setCached(id, false);
                changed = true;
              }
              // A queued item may start a download while the cache storage is writable, but only if
              // it is downloadable and not a stream. Any item still playing or streaming
              // that is not current is reset to STOPPED.
              CacheState state = cacheItem.getStatus();
              // The two branches exclude each other: a QUEUED item is never reset to STOPPED, and
              // when downloads are not allowed a QUEUED item fails both tests and is left as it
              // is.
              if ((downloadAllowed) && (state == CacheState.QUEUED))
              {
                if ((item.isDownloadable()) && (!item.getPlayerType().isStream()))
                  this.radio.audioCacheService.download(item.getUri(), false, false);
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                this.radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                changed = true;
              }
            }
            // This runs even when the cache service holds no record for the id; a current item
            // that is neither playing nor paused keeps its status, and isStreaming decides between
            // STREAMING and PLAYING.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.radio.audioService.isPlaying())
              {
                if (this.radio.audioService.isStreaming())
                {
                  this.radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.radio.audioService.isPaused())
              {
                this.radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // With no audio service no item is current, so only the cached-flag rule applies and no
        // status is touched.
        int count = this.radio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.radio.playlist.getItem(i);
          if (item != null)
          {
            String id = item.getUri();
            if ((this.radio.audioCacheService.contains(id)) && (this.radio.audioCacheService.getItem(id).isCached()) && ((!connected) || (!this.radio.isCached(id))))
            {
              this.radio.audioCacheService.setCached(id, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      changed = false;
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // Nothing is redrawn when the task was cancelled or no record changed, and a null adapter is
    // skipped.
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
  }
}
