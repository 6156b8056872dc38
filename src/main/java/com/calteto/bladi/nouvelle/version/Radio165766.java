/*
 * Runs the radio playlist screen: a list of one playlist's tracks, plus a control bar whose
 * buttons, title, time text and seek bar mirror AudioService. Commands reach the service as
 * intents, and AudioServiceReceiver turns its state broadcasts into view updates. An expandable
 * playlist is loaded, expanded and saved by Radio165766_PlaylistManager, which hands results back
 * through its static current playlist and broadcasts; otherwise the playlist is built directly
 * from resource arrays. onStart binds the service and registers the three receivers, and onStop
 * saves, unbinds and unregisters. The receivers use this class's package-visible fields, and
 * isPlayingPlaylist decides whether service events apply here.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio165766  extends SherlockListActivity implements
        View.OnClickListener
{
	/**
	 * Shared by every instance; onCreate asks it for the "classic" action bar style.
	 */
	static private ThemeHelper themeHelper = new ThemeHelper();
	
	static private boolean sDebug = true;
	
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and the share text falls
	 * back to the theme name for this id.
	 */
	int themeId = -1;

    /**
     * The playlist shown in the list. The playlist receiver replaces it, and isSameAs against the
     * service's playlist decides whether this screen is the one playing.
     */
    Playlist playlist;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Null whenever no service object is held; each use in this class either checks it first or is
     * guarded by isPlayingPlaylist. onDestroy clears it.
     */
    AudioService audioService;
    CacheStore cacheStore;
    private Toast toast = null;

    /**
     * Set by the service connection once binding completes. onStop unbinds when this or
     * serviceBinding is true.
     */
    boolean serviceBound = false;
    /**
     * True from a bind request until onStop. onStart checks it together with serviceBound so a
     * second bind is not requested while one is pending.
     */
    private boolean serviceBinding = false;
    boolean cacheServiceBound;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareVisible = false;
    private boolean playlistExpandable;
    /**
     * Saved across recreation under StartProgressWhenActionReady, so a spinner requested before
     * the menu existed survives a rotation.
     */
    private boolean progressPending;
    private boolean retainingConfig;
    boolean blinkVisible = false;

    private Radio165766$AudioServiceReceiver audioServiceReceiver;
    private Radio165766$SetRingtoneReceiver ringtoneReceiver;
    private Radio165766$PlaylistManagerReceiver playlistReceiver;

    private final Handler handler = new Handler();
    private CacheSyncTask165766 cacheSyncTask;
    /**
     * Scroll state read in onRestoreInstanceState and applied once in onResume, then cleared so
     * later resumes do not jump back.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indices. It is private and never assigned in this
     * class, so it stays 0 and positions equal indices.
     */
    private int listOffset;
    private int displayRotation = -1;
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps its refresh item; set when the playlist is expandable and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * When set, the next updateListAdapter with both a playlist and a service may restart track 0
     * and then clears it; onCreate resets it to false.
     */
    boolean refreshPending;

    private View trackInfoView;

	/**
	 * True while the track info dialog (id 2) is meant to be shown; saved, restored, and in
	 * onCreate it makes the playlist load with a max age of 0.
	 */
	boolean showingTrackInfo;

	AudioCacheService audioCacheService;

	TextView timeCurrentView;

	int trackInfoScrollY;

	/**
	 * The trackInfo strings feed the rows of dialog 2 in onPrepareDialog; a null or empty value
	 * hides the matching heading, line and text. All are saved and restored with the instance
	 * state.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Track whose info dialog (id 3) is loading; saved as a Parcelable so a recreated screen knows
	 * a fetch was under way.
	 */
	AudioItem pendingItem;

	/**
	 * The running info-loading task; onDestroy cancels it and showMetadata clears it once loading
	 * ends.
	 */
	LoadTask metadataTask;

	/**
	 * Compared by isNewHtml with a stream URL: a URL equal to it skips the metadata fetch and
	 * shows empty metadata. Saved under LastBad7Html.
	 */
	volatile String lastHtml;

	/**
	 * Last text given to setTrackTitle, even when no title view was found; saved across recreation
	 * and compared with the no-track string by the receivers.
	 */
	String statusText;

	private TextView trackTitleView;

	SeekBar seekBar;

	/**
	 * Passed to bindService in onStart and playTrack, and to unbindService in onStop when a bind
	 * is held or pending.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnectionB(
			this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionB(
			this);
	/**
	 * startProgress starts it while the service is paused; stopProgress stops it and makes the
	 * time text visible again.
	 */
	PeriodicTicker blinkTicker = new PeriodicTicker(
			new BlinkRunnableB(this));
	/**
	 * Posted on the time view one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnableB(this);
	
	public Radio165766()
    {
        super();
    }
	
	/**
	 * Builds the share line for a track: the title, then whichever of album, artist and year exist
	 * in parentheses, then the URI for web links; an untitled track uses its URI alone. Example:
	 * title T, no album, artist A, year Y gives "T (A, Y)", wrapped in the listening_to string.
	 */
	private String describeTrack(AudioItem track) {
		String description = "";
		if (track != null) {
			description = track.getTitle();

			if (description != null && description.length() > 0) {
				String album = track.getAlbum();
				String artist = track.getArtist();
				String year = track.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					description += " (";

					if (hasAlbum) {
						description += album;

						if (hasArtist) {
							description += ", " + artist;
						}

						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasArtist) {
						description += artist;

						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasYear) {
						description += year;
					}

					description += ")";
				}

				// Only titled tracks reach this; an untitled web link still shows its URI through
				// the else branch.
				if (track.isWebLink()) {
					if (description.length() > 0) {
						description += " ";
					}

					description += track.getUri();
				}
			} else {
				String trackUrl = track.getUri();
				description = trackUrl != null && trackUrl.length() > 0 ? track
						.getUri() : "";
			}
		}

		// Returns empty rather than a listening_to text with nothing in it, so callers can
		// substitute the theme name.
		return description.length() > 0 ? getString(R.string.listening_to, description) : "";
	}

	/**
	 * Asks SetRingtoneService to install the track at trackIndex as a ringtone, notification or
	 * alarm sound. A toast refuses the request when external storage is not mounted, there is no
	 * playlist, the index is invalid, the track is a live stream, or a ringtone is asked for on a
	 * device without a phone. The stream and no-storage toasts call getSoundTypeName, which throws
	 * for any other type.
	 */
	private void setAsSound(int trackIndex, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem track = playlist.isValidIndex(trackIndex) ? playlist
						.getItem(trackIndex) : null;

				if (track != null) {
					if (track.getPlayerType().isStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);

						intent.putExtra(
								"com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_ITEM", track);
						intent.putExtra(
								"com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMs as its
	 * MAX_AGE_MILLISECS extra. The playlist receiver handles the loaded and not-loaded broadcasts;
	 * a not-loaded reply leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMs) {
		Intent loadIntent = new Intent(
				"com.calteto.bladi.nouvelle.version.Radio165766.PlaylistManager.action.LOAD", null, this,
				Radio165766_PlaylistManager.class);

		loadIntent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME",
				"Radio165766_playlist.json");
		loadIntent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
		startService(loadIntent);
	}

	/**
	 * Creates a PlaylistAdapter on the first call and afterwards swaps the current playlist into
	 * the existing one, then scrolls back to the row saveListPosition stored. A null view does
	 * nothing at all.
	 */
	void updateListAdapter(ListView view) {
		if (view != null) {
			PlaylistAdapter adapter;

			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio165766);
				setListAdapter(adapter);
			} else {
				adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the first visible row and its pixel offset saved under listIndex and
			// listTop; the defaults 0 and 0 put the list at the top.
			SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);

			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(index, top);
			}

			// A pending refresh restarts from track 0 when the service is active, or when it is
			// paused on a different playlist. The flag is cleared only when a playlist and service
			// are both present.
			if (refreshPending && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean playingNewPlaylist = playlist.isSameAs(servicePlaylist);

				if (audioService.isActive()
						|| (audioService.isPaused() && !playingNewPlaylist)) {
					playTrack(0);
				}

				refreshPending = false;
			}
		}
	}

	/**
	 * Completion hook for the info loaders: clears the in-flight task and item, then posts
	 * PrepareTrackRunnableB on the handler, which was created on the main thread with the
	 * activity.
	 */
	void showMetadata(AudioItem item, LoadResult metadata) {
		metadataTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new PrepareTrackRunnableB(this, item, metadata));
		}
	}

	/**
	 * Fills the info dialog's strings. With metadata, the title gains the stream's current song
	 * after a blank line, and the Shoutcast text lists status, listeners, peak, maximum and
	 * bitrate one per line; a status of 0 reads as offline, any other value as online. Without
	 * metadata, null or the empty result, only the item title is kept and the Shoutcast text is
	 * emptied.
	 */
	void setTrackInfo(AudioItem item, LoadResult metadata) {
		if (metadata != null && metadata != LoadResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							metadata.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are blanked on every call, so onPrepareDialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is held, the URL is non-empty, and a file exists at the
	 * path the service maps the URL to.
	 */
	boolean isCachedFile(String url) {
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * Hands newPlaylist to the service while carrying over its position and state. When the
	 * service's playlist matches this screen's, newPlaylist only takes over the playback state.
	 * Otherwise the service's playlist must be the same as newPlaylist or nothing is handed over,
	 * and the current index is remapped. A service with no playlist gets newPlaylist as is.
	 */
	void applyPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();

			if (currentPlaylist != null) {
				Playlist.reset();

				if (!currentPlaylist.matches(playlist)) {
					if (!currentPlaylist.isSameAs(newPlaylist)) {
						return;
					}

					int newIndex = currentPlaylist.getCurrentIndex();

					// Example: the service's playlist is at index 3 but its item 3 is not the
					// service's current item, so newPlaylist is searched for that item, then for
					// its URI; -1 from both is rejected by isValidIndex and the index is left
					// alone.
					if (newIndex == -1
							|| !AudioItem
									.isSame(
											currentPlaylist
													.getItem(newIndex),
											audioService.getCurrentItem())) {
						AudioItem currentItem = audioService
								.getCurrentItem();

						if (currentItem != null) {
							newIndex = newPlaylist
									.indexOf(currentItem);

							if (newIndex == -1) {
								newIndex = newPlaylist
										.indexOfUri(currentItem.getUri());
							}
						} else {
							newIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}

				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Pause shows and play hides only when isPlaying is true and the service plays this screen's
	 * playlist; every other case shows play. The buttons are looked up again while still null.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean playingPlaylist = isPlaying && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Null never counts as new, and neither does a value equal to lastHtml.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Selects trackIndex, gives the service this screen's playlist, and starts it with a play
	 * intent carrying TRACK_INDEX. Requires the list adapter to be set, since the track is read
	 * from it.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem track = (AudioItem) getListAdapter().getItem(trackIndex);

		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());

			intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing the cached title view makes updateNowPlaying set the title again from the
			// service, because it only does so while trackTitleView is null.
			trackTitleView = null;

			// Without a bound service a bind is started and the display waits for it; with one,
			// the display is refreshed at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	void startProgress() {
		if (blinkTicker != null) {
			blinkTicker.start();
		}
	}

	/**
	 * Zeroes the seek bar and time; through setTimeText it also resolves timeCurrentView, which
	 * stopProgress needs.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setTimeText("0:00");
	}

	/**
	 * Needs timeCurrentView to be resolved already. Until setTimeText has found it, nothing
	 * stops.
	 */
	void stopProgress() {
		if (blinkTicker != null && timeCurrentView != null) {
			blinkTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reuses one Toast object and changes its text on each call. A null or empty message shows
	 * nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException, so callers pass one of the three.
	 */
	private String getSoundTypeName(int type) {
		int resId = -1;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			resId = R.string.ringtone;
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			resId = R.string.notification_sound;
			break;

		case RingtoneManager.TYPE_ALARM:
			resId = R.string.alarm_sound;
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return getString(resId);
	}

	/**
	 * Finds the time view lazily; if the layout has none, the text is dropped without error.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * statusText is set even when the view cannot be found, so the text still reaches
	 * onSaveInstanceState.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Builds a fresh playlist from the bundled path, publishes it as the manager's current
	 * playlist, and asks the manager service to expand it from the resource arrays and save it;
	 * the spinner stays until the receiver sees PLAYLIST_EXPANDED or an expansion error. If the
	 * builder returns null, a toast is shown and the list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.calteto.bladi.nouvelle.version.Radio165766.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio165766_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistExpander(this)
				.setPath("Radio165766/radio_playlist_584245_554039_165766")
				.setExpandPolicy(ExpandPolicy.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
				.build();

		if (newPlaylist != null) {
			// Published before the service starts; the receiver later reads the result back from
			// the same static slot.
			Radio165766_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio165766_track_files);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio165766_track_titles);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio165766_track_descriptions);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio165766_track_types);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME",
					"Radio165766_playlist.json");
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Play order comes from this screen's playlist, else from the service, else SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					mode = audioService.getPlayOrder();
				} else {
					mode = PlayOrder.SEQUENTIAL;
				}
			}
		}

		return mode;
	}

	/**
	 * Stores the first visible row and its top pixel offset (0 when no row is laid out), plus the
	 * repeat mode under playerState and the current index under currentTrack when a playlist
	 * exists. commit writes synchronously, so updateListAdapter can read the values at once.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getRepeatMode().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * The test behind most service-facing code here: true only with a service and a playlist that
	 * isSameAs the service's playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * A missing telephony service counts as having a phone; only PHONE_TYPE_NONE counts as no
	 * phone.
	 */
	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Picks share text in order: the service's now-playing text unless it is the no-track string,
	 * with the item URI added for web links; else, when the service has no track, the description
	 * of this playlist's current item; else listening_to with the theme name.
	 */
	private Intent createShareIntent() {
		String shareText = "";

		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();

			if (trackName != null && trackName.length() > 0
					&& !trackName.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackName);
			}

			AudioItem currentItem = audioService.getCurrentItem();

			if (currentItem != null && currentItem.isWebLink()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}

				shareText += currentItem.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				shareText = describeTrack(playlist.getCurrentItem());
			}
		}

		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getThemeName(
					this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

		return shareIntent;
	}

	/**
	 * Before the options menu exists there is no refresh item. progressPending remembers the
	 * spinner so onCreateOptionsMenu can show it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also clears progressPending so a menu created later will not show the spinner again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;
	}

	/**
	 * Refreshes title, time and buttons from the service only when it plays this screen's
	 * playlist. A position of -1 shows 0:00. While playing, positionUpdater is posted one second
	 * ahead on the time view, so the view must have been found by then.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();

				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes playlist as the manager's current playlist and asks the manager service to save it
	 * under the same file name loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.calteto.bladi.nouvelle.version.Radio165766.PlaylistManager.action.SAVE", null, this,
				Radio165766_PlaylistManager.class);

		intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME",
				"Radio165766_playlist.json");
		Radio165766_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play always gives the service this screen's playlist and starts it at the current index, or
     * 0 without a playlist. Pause and stop go to the service whatever it is playing. Previous and
     * next go to the service when it plays this playlist; otherwise they move the local selection
     * and redraw the list.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());

                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());

                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());

                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());

                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());

                    startService(intent);
                } else if (playlist != null) {
                    playlist
                            .advance(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL turns back to SEQUENTIAL, so the button toggles
                // between the two.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
                // cycle starts from OFF.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Applies the order to both this screen's playlist and the service's, then stores it under
     * PLAYLIST_MODE in the shared AudioActivity preferences. A null or empty message shows no
     * toast.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
        }

        Playlist servicePlaylist = audioService != null ? audioService
                .getPlaylist() : null;

        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
        }

        SharedPreferences settings = getSharedPreferences(
                "com.calteto.bladi.nouvelle.version.AudioActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies the mode to the service and this screen's playlist, then stores it under REPEAT_MODE
     * in the shared AudioActivity preferences; a null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences settings = getSharedPreferences(
                "com.calteto.bladi.nouvelle.version.AudioActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The item id carries the list position and the group id the action; adding listOffset turns
     * the position into a playlist index. Groups 1 to 4 and 6 come from onCreateContextMenu. Other
     * listed groups are handled if an item carries them, and unknown groups or id -1 go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean handled = true;
        int trackIndex = menuItem.getItemId();

        if (trackIndex != -1) {
            trackIndex += listOffset;

            switch (menuItem.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationEnabled) {
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmEnabled) {
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);

                        if (track != null) {
                            String shareText = describeTrack(track);

                            if (shareText.length() == 0) {
                                shareText = getString(
                                        R.string.listening_to, ActionBarHelper.getThemeName(
                                                this, themeId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;

            case 6:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);

                    if (track != null) {

                        // Stashes the track and opens dialog 3; onPrepareDialog then starts
                        // loading its info from pendingItem.
                        pendingItem = track;
                        showDialog(3);
                    }
                }
                break;

            // Groups 11 and 12 download a downloadable, non-stream track and differ only in the
            // autoplay flag, true for 11 and false for 12. Without a held cache service the
            // request goes as a DOWNLOAD intent instead.
            case 11:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);

                    if (track != null && track.isDownloadable()
                            && !track.getPlayerType().isStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(track.getUri(), false,
                                    true);
                        } else {
                            Intent intent = new Intent(
                                    "com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI",
                                    track.getUri());
                            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY",
                                    true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);

                    if (track != null && track.isDownloadable()
                            && !track.getPlayerType().isStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(track.getUri(), false,
                                    false);
                        } else {
                            Intent intent = new Intent(
                                    "com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI",
                                    track.getUri());
                            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs a held cache service; unlike download and delete, there is no
                // intent path.
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(trackIndex);

                    if (track != null) {
                        audioCacheService.cancelDownload(track.getUri());
                    }
                }
                break;

            // Groups 14 and 15 both play the track at the index.
            case 14:
                playTrack(trackIndex);
                break;

            case 15:
                playTrack(trackIndex);
                break;

            // Pause, stop and clear act only when the service plays this playlist and the index is
            // its current one.
            case 16:
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean playingTrack = playlist.isSameAs(servicePlaylist)
                            && playlist.isCurrentIndex(trackIndex);

                    if (playingTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService
                                .getPauseAction(), null, this, audioService
                                .getClass());

                        startService(intent);
                    }
                }
                break;

            case 17:
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean playingTrack = playlist.isSameAs(servicePlaylist)
                            && playlist.isCurrentIndex(trackIndex);

                    if (playingTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());

                        startService(intent);
                    }
                }
                break;

            // Rewinds a track: when the service is playing it, the service position and the cached
            // progress are both reset; otherwise only the cached progress. The list is redrawn
            // unless nothing could be reset.
            case 18:
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean playingTrack = playlist.isSameAs(servicePlaylist)
                            && playlist.isCurrentIndex(trackIndex);
                    boolean needNotify = true;

                    if (playingTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist
                                    .getUri(trackIndex), 0);
                        }
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist
                                .getUri(trackIndex), 0);
                    } else {
                        needNotify = false;
                    }

                    if (needNotify) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);

                    if (track != null) {
                        // Deletes the cached copy directly when the cache service is held, else by
                        // a DELETE intent.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(track.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.calteto.bladi.nouvelle.version.AudioCache.action.DELETE", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI",
                                    track.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                handled = super.onContextItemSelected(menuItem);
                break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflates the radio controls into the stub; an inflated id of -1 keeps the controls' own
        // root id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);

            View inflated = stub.inflate();

            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated
                        .findViewById(R.id.track_title);

                if (trackTitle != null) {
                    try {
                        // A parse failure is swallowed and the title keeps its default colour.
                        trackTitle.setTextColor(ColorParser
                                .parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }


        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this,
                    "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();


        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.radio165766_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);

        if (backgroundFrosting != null) {
            // ARGB 0x7F333333 is dark grey at alpha 127 of 255, about half transparent, over the
            // background image.
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        // True when the saved state shows a track-info fetch or the info dialog in progress; that
        // makes the playlist load with a max age of 0.
        boolean playbackFinished = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");

            lastHtml = savedInstanceState
                    .getString("LastBad7Html");


            pendingItem = savedInstanceState
                    .getParcelable("GettingTrackInfo");

            playbackFinished = pendingItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState
                    .getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState
                    .getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState
                    .getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // Cleared on every create, so a refresh request never carries over into a new instance.
        refreshPending = false;

        // When the manager is already loading or expanding, no new request is made; the playlist
        // receiver registered in onStart handles the result.
        boolean loadingOrExpanding = Radio165766_PlaylistManager
                .isLoadingOrExpanding(this);

        if (!loadingOrExpanding) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio165766_track_types,
                    R.array.Radio165766_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; 0 is passed when track info was
                // showing or being fetched.
                loadPlaylist(!showingTrackInfo && !playbackFinished ? 24 * 60 * 60
                        * 1000
                        : 0);
            } else {
                // A non-expandable playlist is built straight from the resource arrays and shown
                // at once, with no manager round trip.
                playlist = new PlaylistExpander(this)
                    .setPath("Radio165766/radio_playlist_584245_554039_165766")
                    .setResources(
                                this,
                                R.array.Radio165766_track_files,
                                R.array.Radio165766_track_titles,
                                R.array.Radio165766_track_descriptions,
                                R.array.Radio165766_track_types)
                        .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
             

                updateListAdapter(listView);
            }
        } else {
            // Only a fresh create recomputes expandability; after recreation the restored flags
            // are kept.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                        this, R.array.Radio165766_track_types,
                        R.array.Radio165766_track_files);
            }

            if (Radio165766_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));
        AppUtils.init(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Items use the raw list position as their id, and onContextItemSelected adds listOffset back.
     * Nothing is added for an invalid index, and the ringtone item also needs a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem track = playlist.getItem(trackIndex);

            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhone()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 3 is an indeterminate progress shown while track info loads; dialog 2 shows the track
     * info, and its view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState;
     * dialog 0 comes from DialogFactory.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id) {
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);

            dialog = progressDialog;
            progressDialog
                    .setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog
                    .setOnCancelListener(new ProgressCancelListener3(this));
            break;

        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);

            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(
                    R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new InfoOkListener(this))
                    .setOnCancelListener(new InfoCancelListener(this))
                    .create();
            break;

        case 0:
            dialog = DialogFactory.create(this);
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * The share item stays only when shareVisible is set, with its intent built now. The refresh
     * item stays only when needRefreshAction is set, and a spinner requested earlier is shown now
     * that the item exists; otherwise refreshMenuItem is nulled so the spinner methods skip it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem menuItem = menu.findItem(R.id.share);

            if (menuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) menuItem
                        .getActionProvider();

                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending) {
                showRefreshProgress();
            }
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Cancels any info task and drops the service, pending item and background drawables held by
     * this instance.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();


        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays its track; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position,
            long id)
    {
        int trackIndex = position + listOffset;

        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(list, view, position, id);
    }

    /**
     * The shuffle items apply the mode but report unhandled, so ActionBarHelper and then the
     * superclass still get them. The repeat items report unhandled when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean handled = true;

        switch (menuItem.getItemId()) {

        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());

                startService(intent);
            }
            break;

        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            break;

        case R.id.share:
            startActivity(createShareIntent());
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            handled = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;

        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
            break;

        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

        default:
            handled = false;
            break;
        }

        if (!handled) {
            if (!ActionBarHelper.handleOptionsItem(this, menuItem)) {
                handled = super.onOptionsItemSelected(menuItem);
            } else {
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Saves the list position on every pause, so a later reload can scroll back to it.
     */
    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2, each row is filled from its trackInfo string, and heading, line and text are
     * hidden together when the string is empty. For dialog 3, loading starts for pendingItem:
     * streams by metadata fetch, assets through their file descriptor, other tracks by URI.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);

                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView
                                .setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeadingView = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView
                        .findViewById(R.id.artist_line);

                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = trackInfoView
                        .findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);

                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }

                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = trackInfoView
                        .findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);

                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }

                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView
                        .findViewById(R.id.shoutcast_line);

                textView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }

                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView
                        .findViewById(R.id.description_line);

                textView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);

                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // Posted so the scroll position is set after the dialog's views are
                            // laid out.
                            scrollView.post(new ScrollToRunnable165766(this,
                                    scrollView));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }

                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            if (pendingItem != null) {
                AudioItem track = pendingItem;

                if (track.getPlayerType().isStream()) {
                    String trackUrl = track.getUri();

                    // A stream URL equal to lastHtml skips the fetch and shows empty metadata at
                    // once.
                    if (isNewHtml(trackUrl)) {
                        pendingItem = track;

                        MetadataCallback2 callback = new MetadataCallback2(this,
                                track);

                        MetadataTask metadataLoader = new MetadataTask(callback);

                        metadataTask = metadataLoader;
                        metadataLoader.execute(new String[] { track.getUri() });
                    } else {
                        showMetadata(track, LoadResult.empty());
                    }
                } else {
                    pendingItem = track;

                    TrackLoadCallback callback = new TrackLoadCallback(this,
                            track);

                    if (track.isAsset()) {
                        AssetLoadTask assetLoadTask = new AssetLoadTask(
                                callback);

                        metadataTask = assetLoadTask;

                        try {
                            String url = track.getUri();
                            // An asset path gets the playlist folder in front; example: folder F
                            // and URI u open F/u.
                            String folder = playlist != null ? playlist.getFolder() : null;

                            if (folder != null && !"".equals(folder)) {
                                url = folder + "/" + url;
                            }

                            AssetFileDescriptor assetFileDescriptor = getAssets()
                                    .openFd(url);

                            assetLoadTask.execute(new AssetFileDescriptor[] { assetFileDescriptor });
                        } catch (IOException e) {
                            // An asset that cannot be opened clears the in-flight task and item,
                            // then posts TrackInfoErrorRunnableB on the handler.
                            e.printStackTrace();
                            metadataTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnableB(this,
                                        track));
                            }
                        }
                    } else {
                        StreamLoadTask trackLoader = new StreamLoadTask(
                                callback);

                        metadataTask = trackLoader;
                        trackLoader.execute(new String[] { track.getUri() });
                    }
                }
            } else {
                // With no pending item, NoTrackRunnable is posted in place of a load.
                if (handler != null) {
                    handler.post(new NoTrackRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returning from the stopped state with an expandable playlist: the playlist is expanded again
     * when the manager last expanded, or reloaded with a one-day limit when it last saved; other
     * statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Radio165766_PlaylistManager
                    .getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    } 

    @Override
    protected void onResume()
    {
        super.onResume();

        // Applied once and then cleared, so a later resume keeps the user's scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys written here must match those onCreate and onRestoreInstanceState read back. The
     * dialog's scroll offset is saved only while its view is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState
                .putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the service unless a bind is held or pending, registers each of the three receivers
     * that is not already held, then refreshes the display from the service. onStop undoes each of
     * these steps.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);


        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            Intent intent = new Intent("com.calteto.bladi.nouvelle.version.audio.action.START", null, this, 
                    AudioService.class); 

            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED");

            intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio165766$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET");

            intentFilter.addAction("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio165766$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.calteto.bladi.nouvelle.version.Radio165766.PlaylistManager.broadcast.PLAYLIST_LOADED");

            intentFilter
                    .addAction("com.calteto.bladi.nouvelle.version.Radio165766.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter
                    .addAction("com.calteto.bladi.nouvelle.version.Radio165766.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter
                    .addAction("com.calteto.bladi.nouvelle.version.Radio165766.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.calteto.bladi.nouvelle.version.Radio165766.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio165766$PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds when bound or binding, and unregisters the receivers, nulling them so
     * onStart registers them again.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        
        if (playlistExpandable
                && !Radio165766_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound || serviceBinding) {
        	
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping the cached views makes them be looked up again, and updateNowPlaying resets the
        // title from the service after a restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
		LifecycleHelper.onStop(this);  
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
}
