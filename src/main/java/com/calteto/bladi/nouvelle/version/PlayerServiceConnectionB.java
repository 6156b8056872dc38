package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection {

    PlayerServiceConnectionB(Radio165766 radio) {
        this.radio = radio;
    }

    /**
     * On bind, the player service is stored and synced with this screen's playlist.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();

        // A paused player on this screen's playlist starts the progress ticker on reconnect.
        if (radio.audioService != null && radio.isPlayingPlaylist()) {
            PlaybackState state = radio.audioService.getState();
            if (state == PlaybackState.Paused) {
                radio.startProgress();
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();

            // A missing or empty service playlist is filled from this screen's playlist, refreshed
            // and given the playback mode.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaybackMode(false);
            } else {
                // When differsFrom reports a change, the service's instance replaces the local
                // playlist and the adapter is pointed at it.
                if (radio.playlist.differsFrom(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setPlaybackMode(false);

                    final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }

            // A refresh requested before binding plays track 0 now, and the request is cleared.
            if (radio.refreshPending) {
                radio.playTrack(0);
                radio.refreshPending = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }

    final Radio165766 radio;
}
