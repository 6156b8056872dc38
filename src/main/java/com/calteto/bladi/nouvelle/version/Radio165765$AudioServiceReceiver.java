/*
 * Relays player service broadcasts to the activity it is given. Playback state changes switch the
 * play and pause buttons, the time display and the blink. Position updates move the seek bar and
 * the time text. Now-playing text and error messages go to the track title. Broadcasts are acted
 * on only while the service plays the activity's own playlist.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio165765$AudioServiceReceiver extends BroadcastReceiver
{

    public Radio165765$AudioServiceReceiver(Radio165765 radio)
    {
        this.radio = radio;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Every action is ignored unless the bound service holds this activity's playlist, so
        // broadcasts about another playlist leave the screen untouched.
        if(radio.isPlayingThisPlaylist())
            if("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.STATE");
                intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws when the STATE extra is missing or names no PlaybackState
                // constant.
                switch(PlaybackState.valueOf(state))
                {
                // A new track is starting: show its now-playing text, show pause, stop blinking,
                // and rewind the bar and the time to zero.
                case Preparing:
                    if(radio.audioService != null)
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    Radio165765.showPlaying(radio, true);
                    Radio165765.stopTimeBlink(radio);
                    if(radio.seekBar != null)
                        radio.seekBar.setProgress(0);
                    Radio165765.showTime(radio, "0:00");
                    break;

                case Stopped:
                    Radio165765.resetPosition(radio);
                    Radio165765.showPlaying(radio, false);
                    Radio165765.stopTimeBlink(radio);
                    // The title is cleared on stop unless it already shows the no_track text.
                    if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        radio.setTrackTitle("");
                    break;

                case Playing:
                    Radio165765.seekEnabled();
                    Radio165765.timeDisplayEnabled();
                    radio.updateNowPlaying();
                    Radio165765.showPlaying(radio, true);
                    Radio165765.stopTimeBlink(radio);
                    break;

                // Paused shows the play button and starts the time text blinking.
                case Paused:
                    Radio165765.showPlaying(radio, false);
                    Radio165765.startTimeBlink(radio);
                    break;

                default:
                    break;
                }
                // The list is redrawn after every state change so its rows can reflect the new
                // state.
                BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            if("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED".equals(action))
            {
                // Without a seek bar, only the time text follows the SEEK_POSITION extra, which
                // defaults to 0.
                if(radio.seekBar != null)
                {
                    int position = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    Radio165765.showTime(radio, Radio165765.formatPosition(position));
                } else
                {
                    Radio165765.timeDisplayEnabled();
                    int position = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
                    Radio165765.showTime(radio, Radio165765.formatPosition(position));
                }
            } else
            if("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Radio165765.nowPlayingEnabled();
                String text = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes no_track. Real text is blanked when the service is
                // stopped and the title shows something other than no_track.
                if(text != null && text.length() != 0)
                {
                    if(radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        text = "";
                } else
                {
                    text = radio.getString(R.string.no_track);
                }
                radio.setTrackTitle(text);
            } else
            if(!"com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED".equals(action) && "com.calteto.bladi.nouvelle.version.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.ERROR_MESSAGE");
                if(message != null)
                    radio.setTrackTitle(message);
            }
    }

    final Radio165765 radio;
}
