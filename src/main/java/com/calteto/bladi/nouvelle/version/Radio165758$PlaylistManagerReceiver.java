/*
 * Reacts to playlist manager broadcasts for the radio activity. When a playlist has been loaded or
 * expanded, it takes the manager's current playlist, forces repeat off, keeps the activity's play
 * order, syncs it with the audio service and rebuilds the list. The loaded case also saves the
 * playlist, refreshes now-playing and restarts blinking when paused. A not-loaded broadcast starts
 * an expansion, and the expanded and expansion-error cases hide the refresh spinner.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165758$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio165758 activity;

	public Radio165758$PlaylistManagerReceiver(Radio165758 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced: the service gets the new
			// playlist only if it has none or already holds the old one, so playback of another
			// playlist is left alone.
			boolean updatingService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null
					|| this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlayOrder playlistMode = this.activity.getPlaylistMode();
			Playlist playlist = Radio165758_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity's playlist and list untouched.
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playlistMode);
				this.activity.syncPlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				this.activity.savePlaylist();
				if (updatingService) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
				this.activity.updateNowPlaying();
				if (this.activity.audioService != null &&
						this.activity.isPlayingThisPlaylist() &&
						this.activity.audioService.getState() == PlaybackState.Paused) {
					this.activity.startBlinking();
				}
			}
		} else if ("com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			this.activity.expandPlaylist();
		} else if ("com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updatingService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null
					|| this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlayOrder playlistMode = this.activity.getPlaylistMode();
			Playlist playlist = Radio165758_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playlistMode);
				this.activity.syncPlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				if (updatingService) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
			}
			// Runs even when no playlist came back, so the spinner started by expandPlaylist stops
			// either way.
			this.activity.hideRefreshProgress();
		} else if ("com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do when the playlist has been saved.
		} else if ("com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws if the STATUS extra names no PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
