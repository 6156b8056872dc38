/*
 * Binds Radio165757 to the AudioService and reconciles their playlists. On connect it stores the
 * service, refreshes the playback controls and starts blinking for a paused service on this
 * playlist. It then decides which playlist both sides use before any pending refresh plays track
 * 0. On disconnect only the bound flag drops.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, either takes the service's playlist or hands it the local one, then stops the time
 * ticker of a paused player and plays track 0 when a refresh is pending.
 */
final class PlayerConnection165757
  implements ServiceConnection
{
  final Radio165757 radio;

  PlayerConnection165757(Radio165757 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder is cast to ServiceBinder, and any other binder type throws ClassCastException
    // here.
    this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.radio.serviceBound = true;
    this.radio.updatePlaybackUi();
    // A paused service on this same playlist starts the blinking, as the receiver does on Paused.
    if ((this.radio.audioService != null) && (this.radio.isPlayingPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused))
      this.radio.startBlinking();
    // Nothing below runs while the activity has no playlist yet, so a pending refresh then stays
    // pending.
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist playlist = this.radio.audioService.getPlaylist();
      // A non-empty service playlist that differs replaces the local one and the adapter's. An
      // empty or missing one receives the local playlist instead.
      if ((playlist != null) && (playlist.size() != 0))
      {
        // differsFrom is false for a playlist with another id. If the service holds another
        // screen's non-empty playlist, the service keeps it and the local list is not pushed to
        // it.
        if (this.radio.playlist.differsFrom(playlist))
        {
          this.radio.playlist = playlist;
          this.radio.audioService.refresh();
          this.radio.audioService.setAutoPlay(false);
          PlaylistAdapter listAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (listAdapter != null)
            listAdapter.setPlaylist(playlist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refresh();
        this.radio.audioService.setAutoPlay(false);
      }
      // Track 0 plays, and refreshPending is cleared, only when a refresh is pending, and only
      // after the playlist is settled.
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
