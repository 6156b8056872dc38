/*
 * Shows a playlist of radio tracks, drives playback through a bound AudioService, and keeps the
 * controls, title, time text and list rows in step with that service's broadcasts. On creation the
 * playlist is either built at once from resource arrays or requested from
 * Radio165762_PlaylistManager; the manager answers by broadcast, and PlaylistManagerReceiver
 * installs the result, hands it to the service through syncServicePlaylist and refreshes the
 * adapter. onStart binds the service and registers three receivers, and onStop unbinds,
 * unregisters, saves an expandable playlist and drops cached views. Context menu entries set
 * ringtones, share text, manage cached downloads or start a track-info lookup that runs off the UI
 * thread and reports back through showTrackInfo. The playlist, audioService and the trackInfo
 * fields are shared by all of these paths and by the helper runnables and listeners given this
 * activity.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

/**
 * Implements View.OnClickListener so the play, pause, stop, previous, next, shuffle and repeat
 * controls can all route to the one onClick method.
 */
public class Radio165762  extends SherlockListActivity implements View.OnClickListener {
	private static boolean sInitialized = true;
	/**
	 * Static, so one instance serves every instance of this activity; onCreate uses it only to
	 * look up the "classic" style for the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	private PlaylistManagerReceiver playlistManagerReceiver;
	private RadioCacheSyncTaskCopy cacheSyncTask;
	private View trackInfoView;
	/**
	 * These trackInfo values feed dialog 2, and all of them are written to the instance state
	 * bundle and read back in onCreate, so an open track info dialog keeps its text and scroll
	 * position across a rotation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The track whose info is being fetched: context menu group 6 sets it before showing dialog 3,
	 * and onPrepareDialog reads it to start the lookup. showTrackInfo and onDestroy clear it.
	 * While it is non-null it is saved as "GettingTrackInfo", and finding it on restore makes
	 * onCreate load the playlist with a maximum age of zero.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * The running metadata task, kept so onDestroy can cancel it.
	 */
	LoadTask trackInfoLoader;
	/**
	 * Volatile, so a write from another thread is seen by the UI thread. isNewTrack compares a
	 * stream path with this value, and on a match onPrepareDialog shows an empty result without
	 * starting a task. It is saved under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * True when the playlist is managed by Radio165762_PlaylistManager rather than built directly;
	 * it decides whether onStop saves the playlist and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * When this is true at the next updateListAdapter call with a playlist and a service, playback
	 * starts at track 0; updateListAdapter then clears it.
	 */
	boolean refreshPending;
	private boolean listStateSaved;
	/**
	 * The list scroll state from onRestoreInstanceState, held until onResume applies it and sets
	 * it back to null.
	 */
	private Parcelable savedListState;
	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show the refresh spinner that came before refreshMenuItem existed;
	 * onCreateOptionsMenu replays it once the item is found.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
	 * playlists and restored from saved state.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to each list position to give the playlist index. Nothing in this class assigns it, so
	 * it stays 0 and positions map one to one, e.g. row 4 is playlist item 4.
	 */
	private int playlistOffset;
	Playlist playlist;
	CacheStore cacheStore;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * The text most recently passed to setTrackTitle. The stop handling compares it with the
	 * no_track string, and it is saved so onCreate can restore the title.
	 */
	String statusText;
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper and keeps it across
	 * later calls.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created on first use and reused, so a new message replaces the text of the same toast
	 * instead of stacking a second one.
	 */
	private Toast toast = null;
	/**
	 * Together with serviceBinding this stops a second bind: onStart binds only when both are
	 * false, and onStop unbinds when either is true and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * These flags are never reassigned in this class, so the ringtone, notification and alarm
	 * entries stay off, sharing from the context menu stays on, and the options menu share
	 * provider is removed.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	boolean blinkVisible = false;
	/**
	 * Created when the activity is constructed, so runnables posted here from loader callbacks run
	 * on the thread that constructed it.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection3(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection3(this);
	/**
	 * Runs BlinkRunnable2 repeatedly while playback is paused; every state that leaves Paused
	 * stops it and makes the time text visible again, so the text is never left hidden.
	 */
	PeriodicTicker blinkTicker = new PeriodicTicker(new BlinkRunnable2(this));
	/**
	 * Posted by updateProgress on the time view with a 1000 ms delay while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable2(this);

	/**
	 * Receives the playlist manager's broadcasts: installs a loaded or expanded
	 * playlist, and starts expansion when no saved playlist could be loaded.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio165762 radio;
		public PlaylistManagerReceiver(Radio165762 radio) {
			super();
			this.radio = radio;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// replaceQueue is worked out before radio.playlist is replaced, so it compares the
			// service's playlist with the old one. It is true only when the service exists and
			// either has no playlist yet or is already playing the same playlist, so playback from
			// another playlist is not taken over.
			if ("com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean replaceQueue;
				if (radio.audioService == null
						|| radio.audioService.getPlaylist() != null
						&& !radio.audioService.getPlaylist().isSameAs(radio.playlist)) {
					replaceQueue = false;
				} else {
					replaceQueue = true;
				}
				// The repeat mode from getRepeatMode is always OFF. getPlaylistMode still reads
				// the old radio.playlist here, so the previous shuffle setting carries over to the
				// loaded playlist.
				RepeatMode repeatMode = getRepeatMode();
				PlayOrder playOrder = radio.getPlaylistMode();
				Playlist playlist = Radio165762_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					radio.playlist = playlist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlayOrder(playOrder);
					// syncServicePlaylist moves the service's current index and playback state
					// onto the new playlist before the list rows are rebuilt from it.
					radio.syncServicePlaylist(radio.playlist);
					radio.updateListAdapter(radio.getListView());
					// A loaded playlist is saved again right away, which also publishes it as the
					// manager's current playlist.
					radio.savePlaylist();
					if (replaceQueue) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refresh();
					}
					radio.updateProgress();
					// If the service is paused on this playlist, blinking is started here just as
					// the Paused broadcast does, so the display matches the state it would have
					// shown.
					if (radio.audioService != null && radio.isPlayingFromService()) {
						if (radio.audioService.getState() == PlaybackState.Paused) {
							radio.startBlinking();
						}
					}
				}
			} else if ("com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// no saved playlist available, so build it from the resources
				radio.expandPlaylist();
			} else if ("com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Handles an expansion the same way as a load, except that savePlaylist is not
				// called here, since expandPlaylist has already asked the manager to save after
				// expanding.
				boolean replaceQueue;
				if (radio.audioService == null
						|| radio.audioService.getPlaylist() != null
						&& !radio.audioService.getPlaylist().isSameAs(radio.playlist)) {
					replaceQueue = false;
				} else {
					replaceQueue = true;
				}
				RepeatMode repeatMode = getRepeatMode();
				PlayOrder playOrder = radio.getPlaylistMode();
				Playlist playlist = Radio165762_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					radio.playlist = playlist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlayOrder(playOrder);
					radio.syncServicePlaylist(radio.playlist);
					radio.updateListAdapter(radio.getListView());
					if (replaceQueue) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refresh();
					}
				}
				// The spinner is hidden even when the manager has no current playlist, so a failed
				// expansion does not leave it spinning.
				radio.hideRefreshProgress();
			} else if ("com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra must name a PlaylistStatus constant, because Enum.valueOf
				// throws IllegalArgumentException for any other string. Only ERROR_EXPANDING
				// changes the UI, by hiding the refresh spinner.
				String statusString = intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default: break;
					}
				}
			}
		}
	}

	/**
	 * Receives the results of setting a ringtone, notification or alarm sound.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio165762 radio;
		public SetRingtoneReceiver(Radio165762 radio) {
			super();
			this.radio = radio;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Handle broadcasts from the {@link AudioService} to notify of changes to the current playback
	 * state
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio165762 radio;
		public AudioServiceReceiver(Radio165762 radio) {
			super();
			this.radio = radio;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Every audio broadcast is ignored unless the service is bound and is playing this
			// activity's playlist, so updates about another playlist never touch these controls.
			if (!radio.isPlayingFromService()) {
				return;
			}
			if ("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.STATE");
				int playerType = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 0);
				// The STATE extra must be present and match a PlaybackState name; Enum.valueOf
				// throws NullPointerException for a missing value and IllegalArgumentException for
				// an unknown one.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch(state) {
				case Playing:
					radio.updateProgress();
					radio.updatePlayPauseButtons(true);
					if (radio.blinkTicker != null && radio.currentTimeView != null) {
						radio.blinkTicker.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					if (radio.blinkTicker != null) {
						radio.blinkTicker.start();
					}
					break;
				case Stopped:
					// onStop sets seekBar to null, so it may need to be looked up again before it
					// can be reset.
					if (radio.seekBar == null) {
						radio.seekBar  = (SeekBar)radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					radio.updatePlayPauseButtons(false);
					if (radio.blinkTicker != null && radio.currentTimeView != null) {
						radio.blinkTicker.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked on stop unless it is null or still shows the no_track
					// message, so that message stays in place.
					if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {
					} else {
						radio.setTrackTitle("");
					}
					break;
				// While a track is preparing, the title comes from the service, the pause button
				// shows, and the time is reset to 0:00.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					if (radio.blinkTicker != null && radio.currentTimeView != null) {
						radio.blinkTicker.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				default:
					break;
				}

				// Rows are redrawn after every state change so their playing, paused or stopped
				// marks follow the service.
				BaseAdapter listAdapter =
						(BaseAdapter) radio.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String newTitle = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no_track string. A real text that arrives
				// while the service is stopped is blanked, unless the title currently shown is the
				// no_track string, in which case the new text is shown.
				if (newTitle == null || newTitle.length() == 0) {
					newTitle = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						newTitle = "";
					}
				}
				radio.setTrackTitle(newTitle);
			} else if ("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED".equals(action)) {
				// The same SEEK_POSITION value drives the seek bar and, through TimeFormatter, the
				// time text; with no seek bar only the text changes.
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.calteto.bladi.nouvelle.version.broadcast.ERROR".equals(action)) {
				String errorMessage =
						intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Receiver for {@link AudioCacheService} broadcasts; it takes no action.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio165762 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The music_controls stub is replaced by the radio_controls layout. NO_ID keeps the stub's
		// own id on the inflated view, and if inflation gives nothing the stub is hidden.
		ViewStub contentBody = (ViewStub) findViewById(R.id.music_controls);
		if (contentBody != null) {
			contentBody.setLayoutResource(R.layout.radio_controls);
			contentBody.setInflatedId(View.NO_ID);
			View contentContainer = contentBody.inflate();
			if (contentContainer == null) {
				contentBody.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) contentContainer
						.findViewById(R.id.track_title);
				if (titleView != null) {
					// bebebe is a light gray
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// keep the default text colour
					}
				}
			}
		}
		// Each button is looked up only when not already held and is then wired to onClick; a
		// layout without one of these ids simply leaves that control without a listener.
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
			ActionBarHelper.setupActionBar(actionBar, false,
			themeHelper.getStyle(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		// Registering the list is what makes onCreateContextMenu and onContextItemSelected run on
		// a long press of a row.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio165762_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// An ARGB colour about half opaque, laid over the background image.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// Set when a track info lookup was in progress when the state was saved; together with
		// showingTrackInfo it forces a fresh playlist load below.
		boolean wasShownBeforeRotation = false;
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean(
				"ShowingTrackInfo");

			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(
					"GettingTrackInfo");
			wasShownBeforeRotation = (gettingTrackInfoItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// Restores the last title at once rather than waiting for the next
			// NOW_PLAYING_TEXT_CHANGED broadcast.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// refreshPending is cleared on each creation, so only a later request can make
		// updateListAdapter start playback.
		refreshPending = false;
		// When the manager is idle the playlist is either requested from it or built here. When
		// the manager is still busy, only the flags are recomputed on a fresh start, since
		// restored values are kept otherwise, and the spinner is shown if it is expanding.
		if (!Radio165762_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio165762_track_types,
					R.array.Radio165762_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// A saved playlist older than one day is not used; with a maximum age of zero any
				// saved copy is rejected.
				long maxAgeMillis = (DateUtils.DAY_IN_MILLIS * 1); // one day
				if (showingTrackInfo || wasShownBeforeRotation) {
					// always reload when track info is shown or was being fetched
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				// A playlist that is not expandable is built on this thread from the four resource
				// arrays. Since playlist is still null here, getPlaylistMode falls back to the
				// service's play order or SEQUENTIAL.
				playlist = new PlaylistExpander(this).
						setPath("Radio165762/radio_playlist_584245_554039_165762").
						setResources(this,
								R.array.Radio165762_track_files,
								R.array.Radio165762_track_titles,
								R.array.Radio165762_track_descriptions,
								R.array.Radio165762_track_types).
								setExpandPolicy(ExpandPolicy.AUTOMATIC).
								setPlayOrder(getPlaylistMode()).
								setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.
						isExpandable(this, R.array.Radio165762_track_types,
						R.array.Radio165762_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio165762_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout =
				(LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);

		AppUtils.init(this);

		// Records the display rotation at creation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Asks the manager to load the saved playlist file with the given maximum age. The answer
	 * comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to PlaylistManagerReceiver, which must
	 * already be registered by onStart.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.action.LOAD",
				null, this, Radio165762_PlaylistManager.class);
		intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME",
				"Radio165762_playlist.json");

		intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliseconds);
		startService(intent);
	}

	/**
	 * Attach the playlist to the list adapter, restore the saved scroll position
	 * and, if a sync is pending, start playback from the first track.
	 *
	 * @param listView
	 */
	private void updateListAdapter(ListView listView) {
		// The first call creates the adapter, and later calls only swap the playlist into it, so
		// list state and listeners on the adapter are kept.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio165762));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// listIndex and listTop are written by savePlaybackState; with nothing stored both
			// default to 0, which puts the list at its top.
			SharedPreferences savedStateSharedPreferences = getPreferences(MODE_PRIVATE);
			if (savedStateSharedPreferences != null) {
				int index = savedStateSharedPreferences.getInt("listIndex", 0);
				int top = savedStateSharedPreferences.getInt("listTop", 0);
				// Have the ListView jump to the specified position (index) and top.
				getListView().setSelectionFromTop(index, top);
			}
			// Playback starts at track 0 only when the service is idle, or active on a different
			// playlist; a service already playing this playlist is left alone.
			if (refreshPending && playlist != null && audioService != null) {
				boolean hasStream = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !hasStream)) {
					playTrack(0);
				}
				// The pending start is used up even when nothing was played.
				refreshPending = false;
			}
		}
	}

	/**
	 * Clears the pending track info lookup and posts the result to the UI thread.
	 *
	 * @param item  The track whose info was looked up
	 */
	void showTrackInfo(AudioItem item, LoadResult tags)
	{
		// Both fields are cleared before the result is posted, so a state save after this no
		// longer records a lookup in progress.
		trackInfoLoader = null;
		gettingTrackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackLoadRunnable(this, item, tags));
		}
	}

	/**
	 * Fill the track info fields from the item and, when present, its stream status.
	 */
	void setTrackInfo(AudioItem item, LoadResult result) {
		// The empty result is recognised by identity with LoadResult.empty(). With a song title,
		// item "Radio X" and song "Tune" give "Radio X", two line separators, then "Tune".
		if (result != null && result != LoadResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online, followed by one line each for current and unique
			// listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(result.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(result.getCurrentListeners()),
							Integer.valueOf(result.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(result.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(result.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(result.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank here, so onPrepareDialog hides those rows and
		// shows only title, stream status and description.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Whether the file for the given uri is already in the audio cache.
	 */
	boolean isCached(String uri) {
		// Requires a bound cache service and a non-empty uri; the answer is whether the file at
		// the service's path for that uri exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hand a new playlist to the audio service, carrying over the current track
	 * position and playback state from the service's playlist.
	 */
	void syncServicePlaylist(Playlist playlist) {
		// With no service or no playlist nothing happens. A service without a playlist simply
		// receives the new one. Otherwise the current index and playback state are carried over,
		// unless the service holds a playlist that neither matches this.playlist nor is the same
		// as the new one, in which case the method returns and the service keeps its own.
		if (audioService != null && playlist != null) {
			Playlist currentServicePlaylist = audioService.getPlaylist();
			if (currentServicePlaylist != null) {
				Playlist.reset();
				if (!currentServicePlaylist.matches(this.playlist)) {
					if (!currentServicePlaylist.isSameAs(playlist)) {
						return;
					}
					// The service's index is trusted only if its item is the service's current
					// item. Otherwise the current item is looked up in the new playlist, first as
					// an item and then by URI, e.g. a track that moved from index 3 to 5 gives 5.
					// With no current item the index becomes -1, and an invalid index is not
					// copied.
					int index = currentServicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(
							currentServicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem track = audioService.getCurrentItem();
						if (track != null) {
							index = playlist.indexOf(track);
							if (index == -1) {
								index = playlist.indexOfUri(track.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}

	/**
	 * Repeat mode is fixed at OFF whenever a playlist is installed by PlaylistManagerReceiver.
	 */
	private static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Show user the "Shuffle is On" / "Shuffle is Off" message and store the play order.
	 *
	 * @param playOrder
	 * @param toastString
	 */
	private void setPlaylistMode(PlayOrder playOrder, String toastString) {
		// The order is set on this playlist and on the service's playlist, which may be a
		// different object, then stored as PLAYLIST_MODE. commit writes synchronously before the
		// toast is shown.
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
		}
		Playlist currentServicePlaylist = null;
		if (audioService != null) {
			currentServicePlaylist = audioService.getPlaylist();
		}
		if (currentServicePlaylist != null) {
			currentServicePlaylist.setPlayOrder(playOrder);
		}
		SharedPreferences savedStateSharedPreferences =
				getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", MODE_PRIVATE);
		if (savedStateSharedPreferences != null) {
			SharedPreferences.Editor ed = savedStateSharedPreferences.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", playOrder.name());
				ed.commit();
			}
		}
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}


	/**
	 * Show user the "Repeat is Off" / "Repeating Current Song" / "Repeating All Songs"
	 * message and store the repeat mode.
	 *
	 * @param repeatMode
	 * @param toastString
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastString) {
		// Unlike setPlaylistMode, the repeat mode goes to the service itself and to this playlist,
		// not to the service's playlist object, and is stored as REPEAT_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences savedStateSharedPreferences =
				getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", MODE_PRIVATE);
		if (savedStateSharedPreferences != null) {
			SharedPreferences.Editor ed = savedStateSharedPreferences.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		// Exactly one of play and pause is visible: pause only when the caller says playing and
		// the service is on this playlist, play in every other case.
		boolean isPlayingFromService = (isPlaying && isPlayingFromService());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingFromService) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingFromService) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private boolean isNewTrack(String path) {
		// A null path counts as not new, so no lookup task is started for it; a path equal to
		// lastBadHtml is also not new.
		return (path != null && !path.equals(lastBadHtml));
	}

	/**
	 * The index is set on the playlist before the service receives it, and autoplay is turned off
	 * so the explicit play intent with TRACK_INDEX decides what plays. The track is read from the
	 * adapter, so the index must be within its rows.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem track = (AudioItem) getListAdapter().getItem(index);
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
			this, audioService.getClass());
			intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes the next updateProgress call copy the service's
			// now-playing text into the title.
			trackTitleView = null;
			// If the service is not bound yet it is bound with the same intent; otherwise progress
			// updates start at once.
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection,
				Context.BIND_AUTO_CREATE);
			} else {
				updateProgress();
			}
		}
	}

	private void showToast(String toastString) {
		if (toastString != null && toastString.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastString);
				toast.show();
			}
		}
	}

	/**
	 * The time view is found on first use and then kept.
	 */
	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}



	/**
	 * Example: title "Song", album "A" and year "1999" give "Song (A, 1999)". A web link appends
	 * its URI, and with no title the URI is used alone. A non-empty result is wrapped in the
	 * listening_to string.
	 */
	private String getListeningText(AudioItem track) {
		String listeningText = "";
		if (track != null) {
			String title = track.getTitle();
			if (title != null && title.length() > 0) {
				listeningText = title;
				final String album = track.getAlbum();
				final String artist = track.getArtist();
				final String year = track.getYear();
				final boolean hasAlbumInfo = (album != null && album.length() > 0);
				final boolean hasArtistInfo = (artist != null && artist.length() > 0);
				final boolean hasYearInfo = (year != null && year.length() > 0);
				boolean hasTrackInfo = hasAlbumInfo || hasArtistInfo || hasYearInfo;
				if (hasTrackInfo) {
					listeningText += " ";
					listeningText += "(";
					if (hasAlbumInfo) {
						listeningText += album;
						if (hasArtistInfo) {
							listeningText += ", ";
							listeningText += artist;
						}
						if (hasYearInfo) {
							listeningText += ", ";
							listeningText += year;
						}
					} else if (hasArtistInfo) {
						listeningText += artist;
						if (hasYearInfo) {
							listeningText += ", ";
							listeningText += year;
						}
					} else if (hasYearInfo) {
						listeningText += year;
					}
					listeningText += ")";
				}
				if (track.isWebLink()) {
					if (listeningText.length() > 0) {
						listeningText += " ";
					}
					listeningText += track.getUri();
				}
			} else {
				title = track.getUri();
				if (title != null && title.length() > 0) {
					listeningText = track.getUri();
				}
			}
		}
		// An empty text stays empty, so callers can fall back to the theme name; otherwise it is
		// wrapped in the listening_to string.
		listeningText = listeningText.length() > 0 ? getString(R.string.listening_to,
			listeningText) : "";
		return listeningText;
	}

	private void setAsRingtone(int index, int type) {

		String sdCardStatus = Environment.getExternalStorageState();
		// Checks run in this order: storage mounted, playlist present, valid index, not a live
		// stream, and hasPhone() for ringtones. Each failure shows a toast and returns.
		if (!Environment.MEDIA_MOUNTED.equals(sdCardStatus))  {
			Toast.makeText(this,
					this.getString(R.string.unable_to_set_no_external_storage,
							getTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null) {
			Toast.makeText(this,
					getString(R.string.error_no_playlist),
					Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem selectedItem = null;
		if (playlist.isValidIndex(index)) {
			selectedItem = playlist.getItem(index);
		}
		if (selectedItem != null) {
			if (selectedItem.getPlayerType().isStream()) {
				Toast.makeText(this,
						this.getString(R.string.unable_to_set_live_stream,
								getTypeName(type)),
						Toast.LENGTH_LONG).show();
				return;
			}
			if (!hasPhone()
					&& type == RingtoneManager.TYPE_RINGTONE) {
				Toast.makeText(this,
						getString(R.string.unable_to_set_ringtone_on_wifi),
						Toast.LENGTH_LONG).show();
				return;
			}
			// The item, the playlist's folder and the type go to SetRingtoneService; its result
			// actions are the ones SetRingtoneReceiver registers for.
			Intent intent = new Intent(this, SetRingtoneService.class);
			intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_ITEM", selectedItem);
			intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_TYPE", type);
			startService(intent);
		} else {
			Toast.makeText(this,
					getString(R.string.error_could_not_get_selected_item),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types used by the context menu have a name; any other value
	 * throws IllegalArgumentException.
	 */
	private String getTypeName(int type) {
		String name;
		Resources resources =  this.getResources();
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = resources.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = resources.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = resources.getString(R.string.alarm_sound);
				break;
			default:
				throw(new IllegalArgumentException("Invalid type: " + type));
		}
		return name;
	}


	final void setTrackTitle(String title) {
		statusText = title; // remember most recent title for use when checking
		                    // for removal of "No Track" or when stopped
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a playlist carrying no resource arrays and publishes it as the manager's current
	 * playlist; the arrays go in the intent extras instead, along with the file to save to once
	 * expansion is done.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio165762_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this).
				setPath("Radio165762/radio_playlist_584245_554039_165762").
				setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlayOrder(getPlaylistMode()).
				setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).
				build();
		if (playlist != null) {
			Radio165762_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio165762_track_files);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio165762_track_titles);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio165762_track_descriptions);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio165762_track_types);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME",
					"Radio165762_playlist.json");
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING arrives.
			showRefreshProgress();
		} else {
			// If no playlist could be built, the adapter is refreshed with whatever playlist is
			// already held.
			Toast.makeText(this,
					getString(R.string.unable_to_expand_playlist),
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Play order comes from this playlist first, then from the service, and is SEQUENTIAL when
	 * neither exists.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null){
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Stores the first visible row and its pixel offset so setSelectionFromTop can restore the
	 * same view, e.g. row 12 scrolled up by 30 px is stored as listIndex 12 and listTop -30. The
	 * playback state and current track are stored as well when there is a playlist.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences savedStateSharedPreferences =
				getPreferences(MODE_PRIVATE);
		if (savedStateSharedPreferences != null) {
			SharedPreferences.Editor ed = savedStateSharedPreferences.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlaybackState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, a playlist is held, and the service is playing that
	 * same playlist.
	 */
	final boolean isPlayingFromService() {
		boolean isPlayingFromService = (
				audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()));
		return isPlayingFromService;
	}

	void stopBlinking() {
		if (blinkTicker != null && currentTimeView != null) {
			blinkTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True when the device has a phone radio, or when the telephony service is unavailable.
	 */
	private boolean hasPhone() {
		final TelephonyManager telephony =
				(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		final boolean hasPhone = (telephony == null
				|| telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return hasPhone;
	}

	/**
	 * Text comes from the service's now-playing text when it has a track, with a web link's URI
	 * added; otherwise from the playlist's current item; failing both, from the theme name inside
	 * listening_to.
	 */
	private Intent createShareIntent() {
		Intent shareIntent;
		String listeningText = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				listeningText = getString(R.string.listening_to,
						title);
			}
			final AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null && currentTrack.isWebLink()) {
				if (listeningText.length() > 0) {
					listeningText += " ";
				}
				listeningText += currentTrack.getUri();
			}
		} else if (playlist != null
			&& playlist.getCurrentIndex() != -1) {
			AudioItem currentTrack = playlist.getCurrentItem();
			listeningText = getListeningText(currentTrack);
		}
		if (listeningText.length() == 0) {
			listeningText = getString(R.string.listening_to,
					ActionBarHelper.getThemeName(this, themeId));
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
		return shareIntent;
	}

	/**
	 * The refresh item exists only after onCreateOptionsMenu, so an earlier request is kept in
	 * progressPending and replayed there.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Returns the seek bar and time text to the start.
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

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Runs only while the service is playing this playlist. A title is copied from the service
	 * only when the title view was dropped, a position of -1 shows 0:00, and while playing
	 * progressUpdater is posted again in 1000 ms.
	 */
	final void updateProgress() {
		if (this.audioService != null && isPlayingFromService()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				final int millis = audioService.getPosition();
				if (millis != -1) {
					setTimeText(TimeFormatter.format(millis));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes this playlist as the manager's current playlist before starting SAVE.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.action.SAVE",
				null, this, Radio165762_PlaylistManager.class);
		intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME",
				"Radio165762_playlist.json");
		Radio165762_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startBlinking() {
		if (blinkTicker != null) {
			blinkTicker.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands this playlist to the service and starts it at the current index, or 0
			// with no playlist, with player type 3.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
					intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
					this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
					this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is not playing this playlist, previous and next only move the
				// playlist's cursor and redraw the rows, without starting playback.
				if (isPlayingFromService()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter =
							(BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							getString(R.string.error_no_playlist),
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingFromService()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter listAdapter =
							(BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							getString(R.string.error_no_playlist),
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, based on the order
				// getPlaylistMode reports.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist it
				// starts from OFF.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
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


	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean itemHandled;
		int itemId = item.getItemId();

		// The item id is the list position, which onCreateContextMenu passes to menu.add, and the
		// group id chooses the action.
		if (itemId != -1) {
			int selection = playlistOffset + itemId;

			switch (item.getGroupId()) {
			// The menu built in onCreateContextMenu adds only groups 1, 2, 3, 4 and 6; each of the
			// first three also checks its flag again here.
			case 1: // set as ringtone
				if (ringtoneEnabled) {
					setAsRingtone(selection, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // set as notification sound
				if (notificationEnabled) {
					setAsRingtone(selection, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // set as alarm sound
				if (alarmEnabled) {
					setAsRingtone(selection, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share track info
				if (shareEnabled) {
					String listeningText = "";
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(selection);
						if (track != null) {
							listeningText = getListeningText(track);
							if (listeningText.length() == 0) {
								listeningText = getString(R.string.listening_to,
										ActionBarHelper.getThemeName(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
						} else {
							Toast.makeText(this,
									getString(R.string.error_could_not_get_selected_item),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								getString(R.string.error_no_playlist),
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6: // get track info for selected item
				if (playlist != null) {
					AudioItem track = playlist.getItem(selection);
					if (track != null) {
						gettingTrackInfoItem = track;
						showDialog(3); // track info loading dialog
					}
				}
				break;
			// Live streams and items that are not downloadable are skipped. A bound cache service
			// downloads directly, and the break leaves the switch; without one, a DOWNLOAD intent
			// starts the service with the same uri and autoplay flag.
			case 11: // download to cache and play
				if (playlist != null) {
					AudioItem track = playlist.getItem(selection);
					if (track != null
							&& track.isDownloadable()
							&& !track.getPlayerType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, true);
							break;
						}
						Intent intent = new Intent(
								"com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD",
								null, this.getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI",
								track.getUri());
						intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY",
								true);
						startService(intent);
					}
				}
				break;
			case 12: // download without playing
				if (playlist != null) {
					AudioItem track = playlist.getItem(selection);
					if (track != null
							&& track.isDownloadable()
							&& !track.getPlayerType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, false);
							break;
						}
						Intent intent = new Intent(
								"com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD",
								null, this.getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI",
								track.getUri());
						intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY",
								false);
						startService(intent);
					}
				}
				break;
			case 13: // stop downloading track
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(selection);
					if (track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				break;
			case 14: // start playing from currently-selected track
				playTrack(selection);
				break;
			case 15: // start playing from currently-selected track
				playTrack(selection);
				break;
			// Pause and stop act only when the selected row is the current track of the playlist
			// the service is playing.
			case 16: // pause for selected item, which must be current track
				if (audioService != null && playlist != null
						&& (playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(selection))) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null,
					this, audioService.getClass()));
				}
				break;
			case 17: // stop playing selected item, which must be current track
				if (audioService != null && playlist != null
						&& (playlist.isSameAs(audioService.getPlaylist())
								&& playlist.isCurrentIndex(selection))) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null,
					this, audioService.getClass()));
				}
				break;
			// For the current track the service position is reset too; for any other track only
			// the cached progress is cleared, and only when the cache service is bound. Rows are
			// redrawn only if something changed.
			case 18: // clear selected item progress
				if (audioService != null && playlist != null) {
					boolean changed = false;
					if (playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(selection)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(selection), 0);
						}
						changed = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(selection), 0);
							changed = true;
						}
					}
					if (changed) {
						// force update the list to show no progress
						BaseAdapter listAdapter =
								(BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // delete local file if it exists
				if (playlist != null) {
					AudioItem track = playlist.getItem(selection);
					if (track != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(track.getUri());
							break;
						}
						Intent intent = new Intent(
								"com.calteto.bladi.nouvelle.version.AudioCache.action.DELETE",
								null, this.getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI",
								track.getUri());
						startService(intent);
					}
				}
				break;
			// Unknown groups go to the superclass, and its answer is returned without setting
			// itemHandled.
			default:
				return super.onContextItemSelected(item);
			}
			itemHandled = true;
		} else {
			itemHandled = super.onContextItemSelected(item);
		}
		return itemHandled;
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast relies on the menu coming from the registered ListView, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + playlistOffset;
		// No entries are added for a position outside the playlist; a row whose item is null gets
		// a generic header and no track info entry.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem track = playlist.getItem(index);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6, info.position, 0,
					R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry appears only when hasPhone() is true, and setAsRingtone checks
			// it again.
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

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids are 0 for DialogFactory, 2 for track info and 3 for the loading spinner; any
		// other id goes to the superclass.
		Dialog d;
		switch (id) {
		case 0:
			d = DialogFactory.create(this);
			break;
		case 2: // track info
			LayoutInflater dialogInflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it each time
			// dialog 2 is shown, and onSaveInstanceState can read its scroll position.
			trackInfoView = dialogInflater.inflate(R.layout.audio_track_info, null);
			d = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
				.setOnCancelListener(new DialogCancelListener(this))
				.create();
			break;
		case 3: // track info loading
			ProgressDialog progressDialog;
			// Cancelling this spinner goes to TaskCancelListener.
			d = progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener(this));
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean handled = false;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// With the share provider disabled the share item is removed from the menu.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider mShareActionProvider =
						(ShareActionProvider)shareItem.getActionProvider();
				if (mShareActionProvider != null)	{
					mShareActionProvider.setShareHistoryFileName("share_history.xml");
					mShareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown on it now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		handled = super.onCreateOptionsMenu(menu);

		return handled;
	}


	@Override
	protected void onDestroy() {

		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		// cancel(true) allows the running lookup to be interrupted so it does not report to a
		// destroyed activity.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		gettingTrackInfoItem = null;

		this.audioService = null;

		// Both drawables are dropped so the view no longer holds the background image after
		// destruction.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int offsetPosition = playlistOffset + position;
		// A negative index is never passed to playTrack.
		if (offsetPosition >= 0) {
			playTrack(offsetPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemHandled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(
						audioService.getStopAction(), null,
				this, audioService.getClass());
				startService(stopIntent);
			}
			itemHandled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expansion so the list can be put back at the
			// same place once the new playlist arrives.
			savePlaybackState();
			expandPlaylist();
			itemHandled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			itemHandled = true;
			break;
		// The shuffle cases leave itemHandled false, so these items also go on to ActionBarHelper
		// and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				itemHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				itemHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				itemHandled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this,
					getString(R.string.no_current_track),
					Toast.LENGTH_LONG).show();
			itemHandled = true;
			break;
		}
		if (!itemHandled) {
			itemHandled = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!itemHandled) {
			itemHandled =
					super.onOptionsItemSelected(item);
		}

		return itemHandled;
	}

	@Override
	protected void onPause() {

		LifecycleHelper.onPause(this);

		super.onPause();

		// Saves scroll position and playback state each time the activity leaves the foreground.
		savePlaybackState();

		listStateSaved = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section of dialog 2 is shown with its heading and line only when its text is
		// non-empty, and is hidden otherwise.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText =
						(TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty or null title shows the track_has_no_title string.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
						titleText.setText(trackInfoTitle);
					} else{
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				final boolean hasArtist =
						(trackInfoArtist != null && trackInfoArtist.length() > 0);
				View artistHeading =
						trackInfoView.findViewById(R.id.artist_heading);
				View artistLine =
						trackInfoView.findViewById(R.id.artist_line);
				TextView artistText =
						(TextView)trackInfoView.findViewById(R.id.artist_text);
				if (hasArtist) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}  else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				final boolean hasAlbum =
						(trackInfoAlbum != null && trackInfoAlbum.length() > 0);
				View albumHeading =
						trackInfoView.findViewById(R.id.album_heading);
				View albumLine =
						trackInfoView.findViewById(R.id.album_line);
				TextView albumText =
						(TextView)trackInfoView.findViewById(R.id.album_text);
				if (hasAlbum) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}  else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				final boolean hasYear =
						(trackInfoYear != null && trackInfoYear.length() > 0);
				View yearHeading =
						trackInfoView.findViewById(R.id.year_heading);
				View yearLine =
						trackInfoView.findViewById(R.id.year_line);
				TextView yearText =
						(TextView)trackInfoView.findViewById(R.id.year_text);
				if (hasYear) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}  else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				final boolean hasShoutcast =
						(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0);
				View shoutcastHeading =
						trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine =
						trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText =
						(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (hasShoutcast) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}  else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				final boolean hasDescription =
						(trackInfoDescription != null && trackInfoDescription.length() > 0);
				View descriptionHeading =
						trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine =
						trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText =
						(TextView)trackInfoView.findViewById(R.id.description_text);
				if (hasDescription) {
					if (descriptionHeading!= null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scroll =
								(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroll != null) {
							// Posted so the scroll runs after the dialog has been laid out.
							scroll.post(new ScrollToRunnable(this, scroll));
						}
					}
				}  else {
					if (descriptionHeading!= null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// off-thread task to load the track info
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				// For a stream whose uri is new, a MetadataTask reads it; a path that is not new
				// gets the empty result at once.
				if (item.getPlayerType().isStream()) {
					String path = item.getUri();
					if (isNewTrack(path)) {
						gettingTrackInfoItem = item;
						TrackErrorListener errorListener =	new TrackErrorListener(this, item);
						MetadataTask loadTask = new MetadataTask(errorListener);
						trackInfoLoader = loadTask;
						loadTask.execute(new String[]{path});
					} else {
						LoadResult tags = LoadResult.empty();
						showTrackInfo(item, tags);
					}
				} else {
					gettingTrackInfoItem = item;
					TrackInfoCallback metadataCallback = new TrackInfoCallback(this, item);
					// An asset's path is prefixed with the playlist folder when there is one, e.g.
					// folder "music" and uri "a.mp3" give "music/a.mp3". If opening it fails, the
					// lookup fields are cleared and TrackInfoRunnable is posted.
					if (item.isAsset()) {
						AssetLoadTask loadTask = new AssetLoadTask(metadataCallback);
						trackInfoLoader = loadTask;
						try {
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							AssetFileDescriptor fd = getAssets().openFd(path);
							loadTask.execute(new AssetFileDescriptor[]{fd});
						} catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoLoader = null;
							gettingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoRunnable(this, item));
							}
						}
					} else {
						// Items that are neither streams nor assets are read by a StreamLoadTask
						// from their uri.
						StreamLoadTask loadTask = new StreamLoadTask(metadataCallback);
						trackInfoLoader = loadTask;
						loadTask.execute(new String[]{item.getUri()});
					}
				}
			} else {
				// With no item to look up, TrackInfoErrorRunnable is posted.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: an EXPANDED status triggers a new expansion, a
		// SAVED status a load of a copy up to one day old, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio165762_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMilliseconds = (DateUtils.DAY_IN_MILLIS * 1); // one day
				loadPlaylist(maxAgeMilliseconds);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held and applied in onResume, once the list has its adapter.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The state is applied once and cleared, so later resumes keep the user's scrolling.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		listStateSaved  = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in savedListState, so onResume would apply it if the
		// activity resumes without being recreated.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		// GettingTrackInfo is written only while a lookup is pending, so on restore its absence
		// means none was running.
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is read from the dialog only while it is shown; otherwise the last
		// stored value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView =
				trackInfoView.findViewById(R.id.scrollview);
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
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {

		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(),
				themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// Binds at most once with the START action and player type 3; onStop unbinds and clears
		// both flags.
		if (!serviceConnected
				&& !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent =  new Intent(
					"com.calteto.bladi.nouvelle.version.audio.action.START", null,
					this, AudioService.class);
			serviceIntent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE",
					3);
			bindService(serviceIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// nulls the field, so repeated start and stop cycles never register it twice.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter =
					new IntentFilter(
							"com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter =
					new IntentFilter(
							"com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter =
					new IntentFilter(
							"com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
					"com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
					"com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Brings the title, time and buttons up to date, since broadcasts were not received while
		// the activity was stopped.
		updateProgress();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// An expandable playlist is saved only when the manager is not already saving or
			// expanding.
			if (!Radio165762_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinds even while a bind is still pending, and clears both flags so the next onStart
		// binds again.
		if (serviceConnected || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver  = null;
		}

		// These views are dropped and looked up again on next use; clearing trackTitleView also
		// makes the next updateProgress copy the title from the service.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {

	}
}
