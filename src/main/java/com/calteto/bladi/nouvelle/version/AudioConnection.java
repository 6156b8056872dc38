/*
 * Links the radio screen's state to AudioService once the bind completes. It stores the service
 * and the bound flag on Radio165764 and refreshes the now-playing display. It then reconciles the
 * two playlists, where a non-empty service playlist wins, before starting any pending refresh.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio165764's connection to AudioService, shared by the binds in onStart and playTrack. On
 * binding it either takes the service's playlist or hands it the local one, stops the timer of a
 * paused player and plays track 0 when a refresh is pending.
 */
final class AudioConnection implements ServiceConnection {

    AudioConnection(Radio165764 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder, which only works for a service bound in the same
        // process.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.bound = true;
        radio.refreshNowPlaying();

        // A service paused on this playlist blinks its time label, as the Paused broadcast does.
        if (radio.audioService != null && radio.isPlayingPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused) {
            Radio165764.startTimer(radio);
        }

        // Without a local playlist nothing is reconciled, and a pending refresh stays pending.
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist that differs replaces the local one and the adapter's.
            // An empty or missing one receives the local playlist instead.
            if (playlist != null && playlist.size() != 0) {
                // When differsFrom finds the playlists alike, nothing is replaced or refreshed on
                // this path.
                if (radio.playlist.differsFrom(playlist)) {
                    radio.playlist = playlist;
                    // Both paths refresh the service and set its playback mode from
                    // hasCacheControls once its playlist is settled.
                    radio.audioService.refresh();
                    radio.audioService.setPlaybackMode(Radio165764.hasCacheControls());
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaybackMode(Radio165764.hasCacheControls());
            }

            // A refresh requested before binding plays track 0 once the playlist is settled.
            if (radio.refreshPending) {
                Radio165764.playFirstTrack(radio);
                // Cleared after playing, so track 0 starts only once for each pending refresh.
                Radio165764.clearRefreshPending(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        radio.bound = false;
    }

    /**
     * Set once in the constructor; the connection writes audioService and bound through it.
     */
    final Radio165764 radio;
}
