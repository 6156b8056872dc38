/*
 * Installs playlists that arrive through the playlist manager's broadcasts into the Radio165759
 * activity. A loaded or expanded playlist is read from the manager's static current playlist and
 * given repeat OFF and the activity's play order. It is then synced to the audio service and shown
 * in the list. A failed load starts an expansion instead, and an expansion error hides the refresh
 * spinner.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165759$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio165759 radio;

    public Radio165759$PlaylistManagerReceiver(Radio165759 activity) {
        super();
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared when there is no service, or when the service already holds an unrelated
        // playlist. The later setPlaylist therefore runs only when the service has no list or one
        // matching this screen's, and never on a null service.
        boolean updateService = true;
        String action = intent.getAction();

        if ("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (radio.audioService == null
                    || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSameAs(radio.playlist)) {
                updateService = false;
            }

            RepeatMode repeat = RepeatMode.OFF;
            // getPlaylistMode still reads the old playlist at this point, so its order carries
            // over to the new one. With no old playlist, the service's order or SEQUENTIAL is
            // used.
            PlayOrder order = radio.getPlaylistMode();
            Playlist newPlaylist = Radio165759_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeat);
                radio.playlist.setPlayOrder(order);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                // Only a loaded playlist is saved back here. The expanded branch below does not
                // save, since expandPlaylist asks the manager to save after expanding.
                radio.savePlaylist();
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                radio.updateNowPlaying();
                // If this playlist is paused, the clock goes back to blinking. updateNowPlaying
                // sets the buttons but does not start the ticker.
                if (radio.audioService != null && radio.isPlayingPlaylist()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    radio.pauseTimeIndicator();
                }
            }

        } else if ("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist to load, one is built from the resource arrays instead, and
            // its PLAYLIST_EXPANDED result comes back to this receiver.
            radio.expandPlaylist();

        } else if ("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (radio.audioService == null
                    || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSameAs(radio.playlist)) {
                updateService = false;
            }

            RepeatMode repeat = RepeatMode.OFF;
            PlayOrder order = radio.getPlaylistMode();
            Playlist newPlaylist = Radio165759_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeat);
                radio.playlist.setPlayOrder(order);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }

            // Runs even when no playlist came back, so the spinner started by expandPlaylist stops
            // either way.
            radio.hideRefreshProgress();

        } else if (!"com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
                "com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws IllegalArgumentException for a status name that matches no
                // constant. Only ERROR_EXPANDING changes anything, and PLAYLIST_SAVED broadcasts
                // take no branch at all.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                switch (status) {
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
