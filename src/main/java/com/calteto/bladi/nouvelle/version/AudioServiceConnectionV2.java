package com.calteto.bladi.nouvelle.version;

/**
 * Connects Radio165760 to its AudioService. Connecting stores the service, sets serviceBound,
 * refreshes the now-playing display, and starts blinkTicker when a playlist is paused. It then
 * reconciles playlists: a non-empty service playlist that differs wins and goes to the list
 * adapter, while an empty or missing one is overwritten with the activity's. Both paths end with
 * refresh and setPlaybackMode(false). Disconnecting only clears serviceBound and leaves
 * audioService as it was.
 */
final class AudioServiceConnectionV2 implements android.content.ServiceConnection {
    final Radio165760 radio;
    
    AudioServiceConnectionV2(Radio165760 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(android.content.ComponentName className, android.os.IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.refreshNowPlaying();

        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.blinkTicker.start();
        }

        // Returning here skips the refreshPending check, so the flag survives until a connect with
        // a playlist.
        if (radio.playlist == null || radio.audioService == null) {
            return;
        }

        Playlist audioItems = radio.audioService.getPlaylist();
        if (audioItems != null && audioItems.size() != 0) {
            // A matching playlist triggers no refresh.
            if (radio.playlist.differsFrom(audioItems)) {
                radio.playlist = audioItems;
                radio.audioService.refresh();
                radio.audioService.setPlaybackMode(false);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(audioItems);
                }
            }
        } else {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
            radio.audioService.setPlaybackMode(false);
        }

        // This runs only when refreshPending is set: track 0 is played and the flag cleared.
        if (radio.refreshPending) {
            radio.playTrackAt(0);
            radio.refreshPending = false;
        }
    }

    @Override
    public final void onServiceDisconnected(android.content.ComponentName className) {
        radio.serviceBound = false;
    }
}
