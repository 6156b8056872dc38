package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3
    implements ServiceConnection
{

    AudioServiceConnection3(Radio165762 radio)
    {
        this.radio = radio;
    }

    /**
     * Stores the bound service, then reconciles its playlist with the activity's.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        radio.serviceConnected = true;
        radio.updateProgress();
        // The time display blinks only when isPlayingFromService() is true and the service
        // reports Paused.
        if(radio.audioService != null && radio.isPlayingFromService() && radio.audioService.getState() == PlaybackState.Paused)
            radio.startBlinking();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A null or empty service playlist counts as none, so the activity's playlist is
            // pushed to the service instead.
            if(playlist != null && playlist.size() != 0)
            {
                // The service already holds a playlist: adopt it if it differs from ours
                if(radio.playlist.differsFrom(playlist))
                {
                    // After adoption the activity holds the service's playlist instance, so the
                    // adapter is pointed at the same object.
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setPlaybackMode(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaybackMode(false);
            }
            // Track 0 plays only when refreshPending is set, and only after the playlist has
            // been reconciled.
            if(radio.refreshPending)
            {
                radio.playTrack(0);
                radio.refreshPending = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceConnected = false;
    }

    final Radio165762 radio;
}
