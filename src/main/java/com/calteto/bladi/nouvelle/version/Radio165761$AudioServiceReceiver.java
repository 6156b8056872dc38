/*
 * Turns the audio service's broadcasts into screen updates on the Radio165761 activity that
 * created it, and does nothing unless the service currently holds that activity's playlist.
 * STATE_CHANGED switches the play/pause buttons, title, time text and blinking for the new
 * playback state and then redraws the list. POSITION_CHANGED writes the elapsed time, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR replace the track title. The activity registers it in onStart
 * and unregisters it in onStop.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio165761$AudioServiceReceiver extends BroadcastReceiver
{

    final Radio165761 radio;

    public Radio165761$AudioServiceReceiver(Radio165761 radio1)
    {
        super();
        radio = radio1;
    }

	@Override
	public void onReceive(Context ctx, Intent intent)
	{
		String action = intent.getAction();
		if (radio.isPlayingThisPlaylist())
		{
			if ("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED".equals(action))
			{
				String stateStr = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.STATE");
				intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or names no PlaybackState, so
				// the sender must always include a valid constant name.
				PlaybackState playbackState = PlaybackState.valueOf(stateStr);
				switch (playbackState)
				{
					// Preparing resets the seek bar and time to 0:00 and already shows the pause
					// button, since updatePlayPause is passed true.
					case Preparing:
						if (radio.audioService != null)
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						Radio165761.updatePlayPause(radio, true);
						Radio165761.showTimeText(radio);
						if (radio.seekBar != null)
							radio.seekBar.setProgress(0);
						Radio165761.setTime(radio, "0:00");
						break;
					case Stopped:
						Radio165761.resetProgress(radio);
						Radio165761.updatePlayPause(radio, false);
						Radio165761.showTimeText(radio);
						// On stop the title is cleared unless it currently shows the no_track
						// text, which is left in place.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
							radio.setTrackTitle("");
						break;
					case Playing:
					{
						Radio165761.usesSeekBar();
						Radio165761.showsElapsedTime();
						radio.updateNowPlayingUi();
						Radio165761.updatePlayPause(radio, true);
						Radio165761.showTimeText(radio);
						break;
					}
					// On pause the elapsed time starts blinking; showTimeText stops the ticker
					// again when playback prepares, plays or stops.
					case Paused:
						Radio165761.updatePlayPause(radio, false);
						Radio165761.startBlinking(radio);
						break;
					default:
						break;
				}
				// Every state change, including unlisted ones, redraws the list so the rows
				// reflect the new state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED".equals(action))
			{
				if (radio.seekBar != null)
				{
					int position = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					Radio165761.setTime(radio, Radio165761.formatTime(position));
				}
				else
				{
					Radio165761.showsElapsedTime();
					int position = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
					Radio165761.setTime(radio, Radio165761.formatTime(position));
				}
			}
			else if ("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Radio165761.showsNowPlayingText();
				String nowPlayingText = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.NOW_PLAYING_TEXT");
				// Example: an empty or missing text shows no_track; a real text while the service
				// is stopped and the title is not no_track clears the title to empty instead.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
					nowPlayingText = radio.getString(R.string.no_track);
				else if (radio.audioService != null
						&& radio.audioService.getState() == PlaybackState.Stopped
						&& (radio.statusText != null
							&& !radio.statusText.equals(radio.getString(R.string.no_track))))
					nowPlayingText = "";
				radio.setTrackTitle(nowPlayingText);
			}
			else if ("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.calteto.bladi.nouvelle.version.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					radio.setTrackTitle(errorMessage);
			}
		}
	}
}
