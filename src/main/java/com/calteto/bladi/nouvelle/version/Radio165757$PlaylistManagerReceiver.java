/*
 * Reacts to the playlist manager's broadcasts by installing the loaded or expanded playlist in the
 * activity. On load and on expand it takes the manager's current playlist, forces repeat to OFF,
 * keeps the activity's existing play order, passes state to the audio service and refreshes the
 * list. A load also saves the playlist and redraws playback UI. A failed load starts an expansion,
 * and a finished or failed expansion hides the refresh spinner.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

/**
 * Handles success and failure notifications for playlist operations.
 */
public class Radio165757$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist and list this receiver replaces and refreshes; set in the
     * constructor.
     */
    final Radio165757 activity;

    public Radio165757$PlaylistManagerReceiver(Radio165757 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.calteto.bladi.nouvelle.version.Radio165757.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Worked out before activity.playlist is replaced: the service is only repointed when
            // it has no playlist yet or holds the one being replaced, so playback of some other
            // list is left alone.
            final boolean updatingService = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the replacement, so the new playlist inherits the old one's order, else
            // the service's, else SEQUENTIAL.
            PlayOrder playOrder = activity.getPlaylistMode();
            // get the new playlist
            Playlist currentPlaylist = Radio165757_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity, list and service untouched.
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // Called after the assignment, so transferPlaybackState's matches check compares
                // the service playlist with this new playlist.
                activity.transferPlaybackState(activity.playlist);

                final ListView listView = activity.getListView();
                activity.updateList(listView);
                // The loaded playlist is written back through the manager's save action with the
                // same JSON file name.
                activity.savePlaylist();
                if (updatingService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updatePlaybackUi();
                // A paused service starts the blinking after the UI refresh.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startBlinking();
                }
            }
        } else if ("com.calteto.bladi.nouvelle.version.Radio165757.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A failed load falls back to building the playlist from the asset path and resource
            // arrays through the expand action.
            activity.expandPlaylist();
        } else if ("com.calteto.bladi.nouvelle.version.Radio165757.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same rule as on load: computed before the playlist field changes.
            final boolean updatingService = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSameAs(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlayOrder playOrder = activity.getPlaylistMode();

            // get the new playlist
            Playlist currentPlaylist = Radio165757_PlaylistManager.getCurrentPlaylist();

            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.transferPlaybackState(activity.playlist);

                final ListView listView = activity.getListView();
                activity.updateList(listView);

                if (updatingService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs whether or not a playlist was available, so the spinner started by
            // expandPlaylist is cleared either way.
            activity.hideRefreshProgress();
        } else if (!"com.calteto.bladi.nouvelle.version.Radio165757.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.calteto.bladi.nouvelle.version.Radio165757.PlaylistManager.broadcast.ERROR".equals(action)) {
            // cancel progress feedback
            String status = intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS");
            // Only ERROR_EXPANDING hides the spinner; valueOf throws if the status string names no
            // PlaylistStatus constant.
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }

}
