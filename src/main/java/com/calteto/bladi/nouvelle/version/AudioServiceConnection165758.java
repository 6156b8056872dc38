package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, either takes the service's playlist or hands it the local one, then resumes playback
 * and syncs the cache state.
 */
final class AudioServiceConnection165758
  implements ServiceConnection
{
  final Radio165758 radio;

  AudioServiceConnection165758(Radio165758 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.radio.serviceBound = true;
    Radio165758.refreshDisplay();
    this.radio.updateNowPlaying();
    // Resumes only when the service is paused on this same playlist.
    if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused))
      Radio165758.resumePlayback(this.radio);
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist playlist = this.radio.audioService.getPlaylist();
      // A non-empty service playlist that differs replaces the local one and the adapter's. An
      // empty or missing one receives the local playlist instead.
      if ((playlist != null) && (playlist.size() != 0))
      {
        if (this.radio.playlist.differsFrom(playlist))
        {
          this.radio.playlist = playlist;
          this.radio.audioService.start();
          this.radio.audioService.setCurrentIndex(Radio165758.getCurrentIndex());
          Radio165758.getCurrentIndex();
          PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (listAdapter != null)
            listAdapter.setPlaylist(playlist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.start();
        this.radio.audioService.setCurrentIndex(Radio165758.getCurrentIndex());
      }
      Radio165758.getCurrentIndex();
      // Cache sync and list refresh run only when needsSync is set, and only after the playlist is
      // settled.
      if (this.radio.needsSync)
      {
        Radio165758.syncCacheState(this.radio);
        Radio165758.refreshListView(this.radio);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the bound flag is cleared; audioService keeps its last reference.
    this.radio.serviceBound = false;
  }
}
