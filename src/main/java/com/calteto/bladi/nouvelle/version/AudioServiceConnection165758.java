package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, either takes the service's playlist or hands it the local one, then blinks the time of
 * a paused player and plays track 0 when a sync is pending.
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
    this.radio.updateNowPlaying();
    // Blinks only when the service is paused on this same playlist.
    if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused))
      this.radio.startBlinking();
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
          this.radio.audioService.refresh();
          this.radio.audioService.setPlaybackMode(false);
          PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (listAdapter != null)
            listAdapter.setPlaylist(playlist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refresh();
        this.radio.audioService.setPlaybackMode(false);
      }
      // Track 0 plays, and refreshPending is cleared, only when refreshPending is set, and only after the
      // playlist is settled.
      if (this.radio.refreshPending)
      {
        this.radio.playTrack(0);
        this.radio.refreshPending = false;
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
