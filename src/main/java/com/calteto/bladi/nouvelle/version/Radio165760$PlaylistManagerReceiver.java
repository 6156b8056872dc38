/*
 * Reacts to the playlist manager service's broadcasts for this screen. A loaded or expanded
 * playlist is read from the manager's static current playlist slot. It gets repeat OFF and the
 * screen's play order, is passed to the audio service and is bound to the list. A failed load
 * falls back to expanding, and an expansion error hides the progress spinner. Only the loaded path
 * saves the playlist again and restores the now-playing display.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165760$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio165760 activity;
    
    public Radio165760$PlaylistManagerReceiver(Radio165760 outer) {
        activity = outer;
    }
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String status;
        if ("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it tests the old list: the service
            // is refreshed with the new list only if it had no playlist or held this screen's
            // list.
            boolean updatingService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            // Read before the swap, so the new list keeps the order of the old list, or else the
            // service's order, or else SEQUENTIAL.
            PlayOrder order = activity.getPlayOrder();
			RepeatMode repeatMode = RepeatMode.OFF;
			Playlist list = Radio165760_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the screen unchanged and skips the save.
            if (list != null) {
                activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(order);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.savePlaylist();
                if (updatingService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshNowPlaying();
                // Restarts the blinking time display when the service holds this list paused,
                // matching what a Paused state broadcast does.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.blinkTicker != null) {
                        activity.blinkTicker.start();
                    }
                }
            }
        }
        else if ("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When loading fails the playlist is rebuilt by expansion, and expandPlaylist shows
            // the spinner until EXPANDED or ERROR_EXPANDING arrives.
            activity.expandPlaylist();
        }
        else if ("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updatingService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            PlayOrder order = activity.getPlayOrder();
			RepeatMode repeatMode = RepeatMode.OFF;
			Playlist list = Radio165760_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(order);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                if (updatingService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Hidden even when no playlist came back, which ends the progress started by
            // expandPlaylist.
            activity.hideProgress();
        }
        else if ("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            
        }
        else if ("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.ERROR".equals(action)) {
            status = intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Only ERROR_EXPANDING is acted on, and a status name that is not a PlaylistStatus
                // constant makes valueOf throw.
                PlaylistStatus statusType = PlaylistStatus.valueOf(status);
                switch (statusType) {
                    case ERROR_EXPANDING: {
                        activity.hideProgress();
                        break;
                    }
                }
            }
        }
    }
}
