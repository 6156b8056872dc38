/*
 * Applies the playlist manager's results to the radio screen. A loaded or expanded playlist is
 * read from Radio165766_PlaylistManager's static current playlist, given repeat OFF and the
 * screen's play order, and shown in the list; if the service was playing the old playlist or held
 * none, it is switched to the new one. A failed load starts an expansion, and a finished or failed
 * expansion hides the refresh spinner.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165766$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio165766 activity;

    public Radio165766$PlaylistManagerReceiver(Radio165766 audioService)
    {
        activity = audioService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.calteto.bladi.nouvelle.version.Radio165766.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, because it compares the service's
            // playlist with the old one; a service holding no playlist also counts as playing it.
            boolean playingPlaylist =
                    activity.audioService != null
                            && (activity.audioService.getPlaylist() == null || activity.audioService
                                    .getPlaylist().isSameAs(activity.playlist));
            // getPlaylistMode keeps the old playlist's order, else the service's, else SEQUENTIAL;
            // repeat is reset to OFF on every new playlist.
            RepeatMode mode = RepeatMode.OFF;
            PlayOrder playOrder = activity.getPlaylistMode();

            Playlist newPlaylist = Radio165766_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlayOrder(playOrder);
                // applyPlaylist runs after the field is replaced, so its matches(playlist) check
                // compares the service's playlist with the new one.
                activity.applyPlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Only the loaded path saves here; the expand request built by expandPlaylist asks
                // the manager to save after expanding.
                activity.savePlaylist();

                if (playingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateNowPlaying();

                // Restarts the ticker as the Paused broadcast would, since the service may already
                // be paused on this playlist.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startProgress();
                }
            }
        } else if ("com.calteto.bladi.nouvelle.version.Radio165766.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No stored playlist came back, so one is built from the resources; expandPlaylist
            // also shows the spinner.
            activity.expandPlaylist();
        } else if ("com.calteto.bladi.nouvelle.version.Radio165766.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean playingPlaylist =
                    activity.audioService != null
                            && (activity.audioService.getPlaylist() == null || activity.audioService
                                    .getPlaylist().isSameAs(activity.playlist));
            RepeatMode mode = RepeatMode.OFF;
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Radio165766_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlayOrder(playOrder);
                activity.applyPlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());

                if (playingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        } else if (!"com.calteto.bladi.nouvelle.version.Radio165766.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.calteto.bladi.nouvelle.version.Radio165766.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches here; PLAYLIST_SAVED is ignored. A STATUS extra that names no
            // PlaylistStatus constant makes valueOf throw.
            String stateStr = intent
                    .getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS");

            if (stateStr != null) {
                PlaylistStatus state = PlaylistStatus
                        .valueOf(stateStr);

                switch (state) {
                // Only an expansion failure hides the spinner; other statuses leave the screen
                // unchanged.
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
