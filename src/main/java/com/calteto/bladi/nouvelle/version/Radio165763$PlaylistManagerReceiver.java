/*
 * Applies the playlist manager's broadcasts to the radio activity. LOADED and EXPANDED both adopt
 * the manager's current playlist with repeat OFF and the activity's existing play order, sync it
 * with the playback service and redraw the list. LOADED also saves the playlist, refreshes the
 * display and restarts the ticker when the service is paused. NOT_LOADED starts an expansion, and
 * an ERROR with ERROR_EXPANDING hides the spinner. SAVED and other ERROR statuses change nothing.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165763$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio165763 radio;

    public Radio165763$PlaylistManagerReceiver(Radio165763 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean playAfterLoading;
        String action = intent.getAction();
        Playlist playlist;
        String statusString;
        PlaylistStatus status;
        if ("com.calteto.bladi.nouvelle.version.Radio165763.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            playAfterLoading = true;
            // Computed before the activity's playlist is replaced, so it compares the service with
            // the old playlist. It is false without a service or when the service holds a
            // different non-null playlist, and true when the service has none.
            if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist)) {
                playAfterLoading = false;
            }
            RepeatMode playlistRepeatMode = RepeatMode.OFF;
            // Read before the swap, so the old playlist's play order carries over to the new one.
            PlayOrder playlistPlayOrder = this.radio.getPlayOrder();
            playlist = Radio165763_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.radio.playlist = playlist;
                this.radio.playlist.setRepeatMode(playlistRepeatMode);
                this.radio.playlist.setPlayOrder(playlistPlayOrder);
                this.radio.syncWithService(this.radio.playlist);
                this.radio.refreshList(this.radio.getListView());
                this.radio.savePlaylistState();
                if (playAfterLoading) {
                    // audioService is non-null here, because playAfterLoading stays true only when
                    // a service is present.
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refresh();
                }
                this.radio.updateDisplay();
                if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
                    this.radio.startTicker();
                }
            }
        } else if ("com.calteto.bladi.nouvelle.version.Radio165763.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.radio.expandPlaylist();
        } else if ("com.calteto.bladi.nouvelle.version.Radio165763.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            playAfterLoading = true;
            if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist)) {
                playAfterLoading = false;
            }
            RepeatMode playlistRepeatMode = RepeatMode.OFF;
            PlayOrder playlistPlayOrder = this.radio.getPlayOrder();
            playlist = Radio165763_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.radio.playlist = playlist;
                this.radio.playlist.setRepeatMode(playlistRepeatMode);
                this.radio.playlist.setPlayOrder(playlistPlayOrder);
                this.radio.syncWithService(this.radio.playlist);
                this.radio.refreshList(this.radio.getListView());
                if (playAfterLoading) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager has no current playlist.
            this.radio.hideProgress();
        } else if ("com.calteto.bladi.nouvelle.version.Radio165763.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.calteto.bladi.nouvelle.version.Radio165763.PlaylistManager.broadcast.ERROR".equals(action)) {
            statusString = intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS");
            // A missing status is ignored; an unknown status name makes valueOf throw.
            if (statusString != null) {
                status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.radio.hideProgress();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
