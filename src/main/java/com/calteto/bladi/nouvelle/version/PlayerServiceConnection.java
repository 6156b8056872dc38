package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

    PlayerServiceConnection(Radio165765 radio) {
        this.radio = radio;
    }

    /**
     * On bind, the player service is stored and synced with this screen's playlist.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceConnected = true;
        Radio165765.timeDisplayEnabled();
        radio.updateNowPlaying();

        // A paused player on this screen's playlist makes the time blink on reconnect.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            PlaybackState state = radio.audioService.getState();
            if (state == PlaybackState.Paused) {
                Radio165765.startTimeBlink(radio);
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();

            // A missing or empty service playlist is filled from this screen's playlist, then
            // refreshed and given the current playback mode.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaybackMode(Radio165765.cacheEnabled());
            } else {
                // When differsFrom reports a change, the service's instance replaces the local
                // playlist and the adapter is pointed at it, so all three share one list.
                if (radio.playlist.differsFrom(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setPlaybackMode(Radio165765.cacheEnabled());

                    Radio165765.cacheEnabled();

                    final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }

            Radio165765.cacheEnabled();

            // A refresh requested before binding plays track 0 now, and the request is cleared
            // after it.
            if (radio.refreshPending) {
                Radio165765.playFirstTrack(radio);
                Radio165765.clearRefreshPending(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }

    final Radio165765 radio;
}
