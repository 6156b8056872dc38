/*
 * Applies the playlist manager's results to the Radio165761 activity that created it. A loaded or
 * expanded playlist, taken from the manager's static current playlist, becomes the activity's
 * playlist with repeat off and the current play order, is synced to the audio service and shown in
 * the list; only the loaded one is saved again. A failed load falls back to expanding from
 * resources, and an expansion error hides the refresh progress.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165761$PlaylistManagerReceiver extends BroadcastReceiver
{

    final Radio165761 radio;

    public Radio165761$PlaylistManagerReceiver(Radio165761 radio1)
    {
        super();
        radio = radio1;
    }

	@Override
	public void onReceive(Context ctx, Intent intent)
	{
		boolean updatingService = true;
		String action = intent.getAction();
		if ("com.calteto.bladi.nouvelle.version.Radio165761.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// && binds tighter than ||. updatingService is false when the service is unbound, or holds a
			// non-null playlist that is not this one. A null service playlist leaves it true.
			if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSameAs(radio.playlist))
				updatingService = false;
			// Repeat mode is always reset to OFF on load, while play order keeps the activity's
			// current mode from getPlaylistMode.
			RepeatMode repeatMode = Radio165761.defaultRepeatMode();
			PlayOrder playOrder = radio.getPlaylistMode();
			Playlist playlist = Radio165761_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlayOrder(playOrder);
				// syncServicePlaylist runs before the list refresh, so the playlist's current
				// index and playback state already follow the service when the rows are drawn.
				Radio165761.syncServicePlaylist(radio, radio.playlist);
				Radio165761.refreshList(radio, radio.getListView());
				radio.savePlaylist();

				// Reached only with a bound service, because an unbound one leaves updatingService
				// false.
				if (updatingService)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				
				Radio165761.usesSeekBar();
				Radio165761.showsElapsedTime();
				radio.updateNowPlayingUi();

				// A paused service on this playlist restarts the blinking time after the UI
				// refresh.
				if (radio.audioService != null
						&& radio.isPlayingThisPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused)
				{
					Radio165761.startBlinking(radio);
				}
				Radio165761.usesAudioCache();
			}
		}
		else if ("com.calteto.bladi.nouvelle.version.Radio165761.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Use the expansion as backup mechanism.
			radio.expandPlaylist();
		}
		else if ("com.calteto.bladi.nouvelle.version.Radio165761.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same rule as for PLAYLIST_LOADED; unlike that branch, the expanded playlist is not
			// saved from here.
			if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSameAs(radio.playlist))
				updatingService = false;
			RepeatMode repeatMode = Radio165761.defaultRepeatMode();
			PlayOrder playOrder = radio.getPlaylistMode();
			Playlist playlist = Radio165761_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlayOrder(playOrder);
				Radio165761.syncServicePlaylist(radio, radio.playlist);
				Radio165761.refreshList(radio, radio.getListView());

				if (updatingService)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				Radio165761.usesAudioCache();
			}
			// Progress is hidden even when the manager has no current playlist.
			radio.hideRefreshProgress();
		}
		else if ("com.calteto.bladi.nouvelle.version.Radio165761.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.calteto.bladi.nouvelle.version.Radio165761.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusStr = intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS");
			if (statusStr != null)
			{
				// valueOf throws for a STATUS extra that names no PlaylistStatus; only
				// ERROR_EXPANDING causes any change.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusStr);
				switch (playlistStatus)
				{
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
