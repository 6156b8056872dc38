/*
 * Reacts to the playlist manager's broadcasts for the activity it is given. A loaded or expanded
 * playlist is taken from the manager's static current playlist and replaces the activity's
 * playlist. It gets the default repeat mode and the activity's play order, is synced with the
 * player service and is shown in the list. A missing saved playlist triggers an expansion, and an
 * expansion error hides the refresh spinner.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165765$PlaylistManagerReceiver extends BroadcastReceiver
{

    public Radio165765$PlaylistManagerReceiver(Radio165765 radio)
    {
        this.radio = radio;
    }

    /**
     * pushToService is true only when the service is bound and either has no playlist or holds one
     * that isSameAs the current one. Only then is the newly loaded list pushed to it.
     */
    public void onReceive(Context context, Intent intent)
    {
        boolean pushToService = true;
        String action = intent.getAction();
        if("com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Decided before the playlist is replaced, so isSameAs compares against the previous
            // playlist.
            if(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSameAs(radio.playlist))
                pushToService = false;
            RepeatMode repeatmode = Radio165765.defaultRepeatMode();
            PlayOrder playlistmode = radio.getPlaylistMode();
            Playlist loaded = Radio165765_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves everything as it was.
            if(loaded != null)
            {
                radio.playlist = loaded;
                radio.playlist.setRepeatMode(repeatmode);
                radio.playlist.setPlayOrder(playlistmode);
                // syncServicePlaylist copies the service's current index and playback state onto
                // the new list before it is shown.
                Radio165765.syncServicePlaylist(radio, radio.playlist);
                Radio165765.refreshList(radio, radio.getListView());
                // Only the load path saves here; the expand request already asks the manager to
                // save after expanding.
                radio.savePlaylist();
                if(pushToService)
                {
                    // audioService is non-null here, because pushToService is set to false
                    // whenever it is null.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                Radio165765.seekEnabled();
                Radio165765.timeDisplayEnabled();
                radio.updateNowPlaying();
                // A paused player of this playlist makes the time text blink again, as the state
                // receiver does on Paused.
                if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
                    Radio165765.startTimeBlink(radio);
                Radio165765.cacheEnabled();
            }
        } else
        if("com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No usable saved playlist exists, so it is rebuilt from the resource arrays through
            // an expand request.
            radio.expandPlaylist();
        } else
        if("com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            if(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSameAs(radio.playlist))
                pushToService = false;
            RepeatMode repeatmode1 = Radio165765.defaultRepeatMode();
            PlayOrder playlistmode1 = radio.getPlaylistMode();
            Playlist expanded = Radio165765_PlaylistManager.getCurrentPlaylist();
            if(expanded != null)
            {
                radio.playlist = expanded;
                radio.playlist.setRepeatMode(repeatmode1);
                radio.playlist.setPlayOrder(playlistmode1);
                Radio165765.syncServicePlaylist(radio, radio.playlist);
                Radio165765.refreshList(radio, radio.getListView());
                if(pushToService)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                Radio165765.cacheEnabled();
            }
            // Runs even when the manager has no playlist, so the spinner started by expandPlaylist
            // is cleared.
            radio.hideRefreshProgress();
        } else
        if(!"com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS");
            if(status != null)
            {
                // A status string that names no PlaylistStatus constant makes valueOf throw.
                PlaylistStatus playliststatus = PlaylistStatus.valueOf(status);
                switch(playliststatus)
                {
                case ERROR_EXPANDING:
                    radio.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }

    final Radio165765 radio;
}
