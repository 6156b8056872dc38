/*
 * Runs a radio playlist screen. It builds or loads a playlist, shows it in a list, and drives a
 * bound AudioService by sending it start-service intents for play, pause, stop, previous and next.
 * The playlist comes either straight from resource arrays or from a manager service, whose load
 * and expand results arrive as broadcasts and pass through syncServicePlaylist and
 * refreshListAdapter. Playback state reaches the views through the AudioServiceReceiver, which
 * calls setTrackTitle, setTimeText, updatePlayPauseButtons and the time indicator methods. onStart
 * binds the service and registers three receivers, and onStop undoes both, so the receivers act
 * only between those calls. Track info is fetched by background tasks that onPrepareDialog starts
 * and that report back through onTrackInfoLoaded.
 */
package com.calteto.bladi.nouvelle.version;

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

/**
 * onCreate registers the activity as the click listener for the play, pause and stop buttons, so
 * onClick receives their taps.
 */
public class Radio165759 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Bundle key under which lastBadHtml survives recreation.
     */
    private static final String LASTBAD_HTML = "LastBad7Html";

    // dialog IDs
    private static final int DIALOG_ERROR = 0;
    /**
     * IDs given to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
     * refreshes it on every show.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Style name passed to themeHelper.getStyle when onCreate sets up the action bar.
     */
    private static final String DEFAULT_THEME_NAME = "classic";

    // keys for saving and retrieving instance state
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * The keys below are written in onSaveInstanceState and read back in onCreate, except
     * LIST_STATE, which onRestoreInstanceState reads.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";

    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    /**
     * Written only while the info dialog is showing, and read back with a default of 0.
     */
    private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";

    private static final String STATUS_TEXT = "StatusText";
    private static final String LIST_STATE = "listState";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * Stores progressPending, so a refresh spinner requested before a recreation is shown again
     * once the new menu exists.
     */
    private static final String START_REFRESHING = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";

    /**
     * Static, so it is shared by every instance of the activity; onCreate uses it only to look up
     * the default style.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    // NOTE: variable set to actual value in onCreate().
    int themeId = -1;

    /**
     * Stream URL whose metadata is not fetched: when isNewTrack matches it, onPrepareDialog
     * reports an empty result at once. It is volatile, so a write from another thread is seen by
     * the main thread.
     */
    volatile String lastBadHtml;
    /**
     * Registered in onStart, then unregistered and set to null in onStop. onStart registers only
     * while it is null.
     */
    private Radio165759$PlaylistManagerReceiver playlistReceiver;

    private ImageView backgroundImage;
    /**
     * Looked up lazily by setTimeText; until then showTimeIndicator does nothing.
     */
    TextView timeCurrentView;
    /**
     * Looked up lazily by resetProgress and cleared in onStop. The AudioServiceReceiver moves it
     * only while it is non-null.
     */
    SeekBar seekBar;
    /**
     * Cached by setTrackTitle and set to null by playTrackAt and onStop. updateNowPlaying treats
     * null as the signal to fetch the title from the service again.
     */
    private TextView trackTitleView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The bound audio service, set to null in onDestroy. While it is null, isPlayingPlaylist is
     * false, so the AudioServiceReceiver ignores every broadcast.
     */
    AudioService audioService;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    // variables for listening to service broadcasts. initially assume service is not bound or running
    private Radio165759$AudioServiceReceiver audioServiceReceiver;
    /**
     * Together with bindRequested, decides whether onStart binds and whether onStop unbinds;
     * onStop resets it to false.
     */
    boolean serviceConnected = false;

    /**
     * When null, context menu downloads and deletes go to AudioCacheService as start intents
     * instead of direct calls, cancel does nothing, cache progress is not reset, and isCached
     * returns false.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    private Radio165759$SetRingtoneReceiver ringtoneReceiver;

    // millisecond interval for music progress indicator
    private static final int UPDATE_PROGRESS_INTERVAL = 1000;

    /**
     * Scroll offset of the info dialog's text. onSaveInstanceState takes it from the scroll view,
     * and the runnable that onPrepareDialog posts scrolls back to it.
     */
    int trackInfoScrollY;
    /**
     * Item whose info a dialog is fetching. It is set before showDialog, read by onPrepareDialog
     * and saved across recreation. It is cleared when the load finishes, when an asset fails to
     * open, or when the activity is destroyed.
     */
    AudioItem pendingInfoItem;
    /**
     * The running load task, cancelled in onDestroy and cleared by onTrackInfoLoaded.
     */
    LoadTask infoLoadTask;

    /**
     * Cancelled with interruption allowed and cleared in onStop.
     */
    private CacheStateUpdateTaskV2 cacheSyncTask;

    /**
     * Inflated once by onCreateDialog. onPrepareDialog fills it, and onSaveInstanceState reads its
     * scroll view.
     */
    private View trackInfoView;
    /**
     * onPrepareDialog fills the info dialog only while this is true; it is saved and restored with
     * the instance state.
     */
    boolean trackInfoShowing;
    /**
     * Dialog texts written by setTrackInfo and saved across recreation. setTrackInfo always sets
     * album, artist and year to empty strings, so their rows stay hidden.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Blinks the clock while paused: pauseTimeIndicator starts it and showTimeIndicator stops it.
     */
    PeriodicTicker blinkTicker = new PeriodicTicker(new BlinkRunnable(this));

    /**
     * A single toast that showToast creates on first use and reuses for every later message.
     */
    private Toast statusToast = null;
    /**
     * Last title passed to setTrackTitle, kept even when no view exists. The receivers compare it
     * with the no_track text, and onSaveInstanceState saves it.
     */
    String statusText;

    /**
     * Set whenever bindService is called and cleared in onStop, so onStart does not bind a second
     * time before the connection reports back.
     */
    private boolean bindRequested = false;

    /**
     * The playlist this screen shows. Comparing it with the service's list through isSameAs
     * decides whether this screen controls playback.
     */
    Playlist playlist;
    CacheStore cacheStore;

    /**
     * Added to a list position to get a playlist index. Nothing in this class changes it from 0,
     * so list rows and playlist indexes line up one to one.
     */
    private int listOffset;
    /**
     * List scroll state taken in onRestoreInstanceState, then applied and cleared in onResume.
     */
    private Parcelable listState;
    /**
     * Whether the resource arrays describe a playlist the manager can expand. When true, onStop
     * saves the playlist and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * A refresh spinner requested before the refresh menu item existed. onCreateOptionsMenu shows
     * it, and hideRefreshProgress clears the request.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. onCreate sets it for an expandable
     * playlist, and it is saved with the instance state.
     */
    private boolean needsRefreshAction;
    /**
     * The refresh item while the menu has one, else null. showRefreshProgress and
     * hideRefreshProgress change its action view.
     */
    private MenuItem refreshMenuItem;

    // set when the activity is being recreated for a configuration change
    private boolean retainingConfig;

    // set when the list should start playing the first track once it is shown
    boolean refreshPending;

    // handler for updating time indicator
    Runnable timeUpdater = new ProgressUpdateRunnable(this);

    /**
     * flags for enabling actions in context menu
     */
    private boolean ringtoneAllowed = false;
    /**
     * Each of these flags gates both its context menu entry and its handler. All three start false
     * and nothing in this class sets them, so the ringtone, notification and alarm entries never
     * appear.
     */
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;

    /**
     * Sharing is allowed, so the share entry is added for every row with a valid playlist index.
     */
    private boolean shareAllowed = true;

    /**
     * While false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean shareActionVisible = false;

    private static boolean isFirstLaunch = true;

    boolean blinkVisible = false;

    /**
     * Created together with the activity, on the main thread. Load callbacks post runnables
     * through it, so the dialog work they carry runs on that thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation read in onCreate; it stays -1 if no display was returned.
     */
    private int displayRotation = -1;

    /**
     * Connection objects passed to bindService; onStop unbinds audioServiceConnection.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

    /**
     * Builds the share and status text for one item. Example: title "Song", album "A", artist "B"
     * and year "2001" give "Song (A, B, 2001)"; with only a year it is "Song (2001)". A null item,
     * or one with no title and no URI, yields "".
     */
    private String describeItem(AudioItem item) {
        String info = "";
        if (item != null) {
            // With a title, details are appended below; with none, the bare URI stands in and no
            // details or extra URI are added.
            info = item.getTitle();
            if (info == null || info.length() <= 0) {
                info = item.getUri();
                if (info == null || info.length() <= 0) {
                    info = "";
                } else {
                    info = item.getUri();
                }
            } else {
                // add album, artist and year to info
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean gotAlbum = (album != null && album.length() > 0);
                boolean gotArtist = (artist != null && artist.length() > 0);
                boolean gotYear = (year != null && year.length() > 0);

                // Details go inside one pair of parentheses in album, artist, year order, joined
                // by commas, using only the non-empty ones. For example, artist "B" and year
                // "2001" give " (B, 2001)".
                if (gotAlbum || gotArtist || gotYear) {
                    info += " (";

                    if (gotAlbum) {
                        info += album;
                        if (gotArtist) {
                            info += (", " + artist);
                        }
                        if (gotYear) {
                            info += (", " + year);
                        }
                    } else if (gotArtist) {
                        info += artist;
                        if (gotYear) {
                            info += (", " + year);
                        }
                    } else if (gotYear) {
                        info += year;
                    }

                    info += ")";
                }

                // append the item's URI
                if (item.isWebLink()) {
                    if (info.length() > 0) {
                        info += " ";
                    }
                    info += item.getUri();
                }
            }
        }

        // A non-empty result is the listening_to format string, with the built text as its argument.
        info = info.length() > 0 ? getString(R.string.listening_to, info) : "";
        return info;
    }

    /**
     * Checks in turn for mounted external storage, a playlist, an item at a valid position, a
     * non-stream item and, for ringtones, a phone radio. The first check that fails shows its own
     * toast. When all pass, SetRingtoneService is started with the item, the playlist folder and
     * the type, and its result comes back as a broadcast to ringtoneReceiver. type must be one of
     * the three RingtoneManager constants, because getTypeLabel throws otherwise.
     */
    private void setAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Playlist list = playlist;
            if (list != null) {
                AudioItem item = null;
                // An invalid position leaves item null, which ends in the could-not-get-item
                // toast.
                if (list.isValidIndex(position)) {
                    item = list.getItem(position);
                }

                if (item != null) {
                    if (item.getPlayerType().isStream()) {
                        String typeName = getTypeLabel(type);
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, typeName),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Ringtones are refused when TelephonyManager reports no phone type;
                        // notification and alarm sounds still go through.
                        if (!hasPhoneRadio() &&
                                type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                    .show();

                        } else {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_FOLDER", list.getFolder());
                            setRingtoneIntent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getTypeLabel(type);
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, typeName),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist. The result comes back to
     * playlistReceiver as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expansion.
     * maxAgeMillis travels with the request; onCreate and onRestart pass one day, and onCreate
     * passes 0 while a track info dialog is being restored.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadPlaylistIntent = new Intent("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.action.LOAD", null, this, Radio165759_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", "Radio165759_playlist.json");
        loadPlaylistIntent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadPlaylistIntent);
    }

    /**
     * Shows playlist in the list. The adapter is created the first time; afterwards only its
     * playlist is swapped. The method then restores the scroll position written by
     * saveListPosition and, when refreshPending is set, may start the first track.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter with the radio row layout; later calls only give
            // the existing adapter the new playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio165759));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Reads the same private preferences that saveListPosition writes. Without saved
            // values, the list scrolls to row 0 at offset 0.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (refreshPending && playlist != null && audioService != null) {
                boolean trackOkay = playlist.isSameAs(audioService.getPlaylist());
                // The first track starts only if the service is idle, or if it is stopped on a
                // different playlist. A service stopped on this same playlist keeps its place.
                if (audioService.isIdle() || (audioService.isStopped() && !trackOkay)) {
                    playTrackAt(0);
                }

                // Cleared whether or not a track started, so the automatic start is tried only
                // once per request.
                refreshPending = false;
            }
        }
    }

    /**
     * Completion callback for the info load tasks. It clears the task and the pending item first,
     * so a later onSaveInstanceState no longer saves that item. It then posts PrepareItemRunnable
     * to mainHandler, so the dialog work runs on the main thread.
     */
    void onTrackInfoLoaded(AudioItem item, LoadResult result) {
        infoLoadTask = null;
        pendingInfoItem = null;

        if (mainHandler != null) {
            mainHandler.post(new PrepareItemRunnable(this, item, result));
        }
    }

    /**
     * Fills the fields that onPrepareDialog shows and onSaveInstanceState saves; item must not be
     * null. Artist, album and year are always cleared, and the description always comes from the
     * item. A null result, or the shared empty result, gives just the item title and no listener
     * text.
     */
    void setTrackInfo(AudioItem item, LoadResult result) {
        // LoadResult.empty() is compared by reference. It takes the else branch just like null.
        if (result != null && result != LoadResult.empty()) {
            String separator = System.getProperty("line.separator");
            // A non-empty song title goes after a blank line. For example, item "Radio X" and song
            // "Tune" give "Radio X", two line separators, then "Tune". The listener text then has
            // five lines: online or offline (status non-zero means online), current and unique
            // listeners, peak, maximum and bitrate.
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + result.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(result.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            result.getCurrentListeners(), result.getUniqueListeners()))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners, result.getPeakListeners()))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners, result.getMaxListeners()))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate, result.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the service gives for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands newPlaylist to the service while carrying over which track is current. It does nothing
     * with no service or a null list. If the service holds no list, newPlaylist is simply set and
     * refreshed. Otherwise the service's playback state is copied into newPlaylist first, and in
     * one case the method returns without touching the service.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.reset();
                // When the service's list matches the activity's playlist field, no index is
                // carried over. When it is not even isSameAs newPlaylist, the method returns and
                // the service keeps its own list.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service list's index is used unless it is -1 or its item differs from
                    // the service's current item. In that case the current item is searched in
                    // newPlaylist by item, then by URI. For example, if that item sits at 5 in
                    // newPlaylist, 5 becomes current.
                    if (trackIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        // look up the service's current item in the new playlist
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = newPlaylist.indexOf(item);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // A -1 from both searches fails isValidIndex, so newPlaylist keeps whatever
                    // index it already had.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Applies the order to the activity's playlist and, separately, to the list the service holds,
     * since the two may be different objects. It then stores the order's name under PLAYLIST_MODE
     * in the shared AudioActivity preferences, using commit, which writes synchronously. A null or
     * empty message shows no toast.
     */
    private void setPlaylistMode(PlayOrder order, String message) {
        Playlist list = playlist;
        if (list != null) {
            list.setPlayOrder(order);
        }

        if (audioService != null) {
            list = audioService.getPlaylist();
        } else {
            list = null;
        }

        if (list != null) {
            list.setPlayOrder(order);
        }

        SharedPreferences preferences = getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor ed = preferences.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", order.name());
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies the repeat mode to the service and to the activity's playlist, then stores its name
     * under REPEAT_MODE in the shared AudioActivity preferences. A null or empty message shows no
     * toast.
     */
    private void setRepeatMode(RepeatMode repeat, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        Playlist list = playlist;
        if (list != null) {
            list.setRepeatMode(repeat);
        }

        SharedPreferences preferences = getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor ed = preferences.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeat.name());
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows exactly one of play and pause. Both buttons are looked up lazily, and a button that
     * cannot be found is skipped.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // A true from the service is ignored when it plays another playlist, so this screen then
        // shows play.
        isPlaying = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for any non-null URL other than lastBadHtml. onPrepareDialog fetches stream metadata
     * only when this is true, and while lastBadHtml is null every non-null URL counts as new.
     */
    boolean isNewTrack(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Makes index current in the playlist, hands the playlist to the service, and sends the
     * service's play action with TRACK_INDEX set to index. If the service is not connected yet,
     * the same intent is also used to bind; otherwise the now-playing views refresh at once.
     * Nothing is sent without a service or an item.
     */
    void playTrackAt(int index) {
        Playlist list = playlist;
        if (list != null) {
            list.setCurrentIndex(index);
        }

        // The list adapter must already exist, since it is used here before any null check; index
        // addresses the adapter directly.
        AudioItem listItem = (AudioItem) getListAdapter().getItem(index);
        if (listItem != null && audioService != null) {
            audioService.setPlaylist(playlist);

            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent playTrackIntent = new Intent(audioService.getPlayAction(),
                    null,
                    this, audioService.getClass());
            playTrackIntent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", index);
            startService(playTrackIntent);

            // Dropping the cached title view makes updateNowPlaying take the title from the
            // service again.
            trackTitleView = null;
            if (!serviceConnected) {
                // Bind to the PlayerService
                bindRequested = true;
                bindService(playTrackIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Reuses one Toast object and only changes its text for each message. Null or empty messages
     * are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels. Any other value throws
     * IllegalArgumentException, so callers may pass only those constants.
     */
    private String getTypeLabel(int type) {
        String typeName;
        if (type == RingtoneManager.TYPE_RINGTONE) {
            typeName = getString(R.string.ringtone);
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            typeName = getString(R.string.notification_sound);
        } else if (type == RingtoneManager.TYPE_ALARM) {
            typeName = getString(R.string.alarm_sound);
        } else {
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Looks up the clock view on first use; if the layout has none, the text is dropped.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Records the title in statusText even when no view exists, so onSaveInstanceState saves it
     * and the receivers can compare against it.
     */
    final void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            // in music controls
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Stops the blinking and leaves the clock visible. This happens only once timeCurrentView has
     * been looked up, for example by setTimeText.
     */
    void showTimeIndicator() {
        if (blinkTicker != null && timeCurrentView != null) {
            blinkTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the seek bar, looked up lazily, back to 0 and the clock to 0:00.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Starts the blink ticker that showTimeIndicator stops; the AudioServiceReceiver calls this on
     * Paused.
     */
    void pauseTimeIndicator() {
        if (blinkTicker != null) {
            blinkTicker.start();
        }
    }

    /**
     * Ask the playlist manager service to expand the playlist from the resource arrays and save it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio165759_PlaylistManager.class);

        // The expanded list is built here at once and stored with setCurrentPlaylist, which is
        // where the PLAYLIST_EXPANDED handling later reads it. The intent also names the four
        // resource arrays and the JSON file, and asks the manager to save after expanding.
        Playlist expandedList = new PlaylistExpander(this)
                .setPath("Radio165759/radio_playlist_584245_554039_165759")
                .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (expandedList != null) {
            Radio165759_PlaylistManager.setCurrentPlaylist(expandedList);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio165759_track_files);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio165759_track_titles);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio165759_track_descriptions);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio165759_track_types);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME",
                    "Radio165759_playlist.json");
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until playlistReceiver handles PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showRefreshProgress();
        } else {
            // When no list could be built, a toast is shown and the current playlist is displayed
            // as it is.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // fallback: display what we could load
            refreshListAdapter(getListView());
        }
    }

    /**
     * Get the playlist play order.
     */
    final PlayOrder getPlaylistMode() {
        // This order is used when playlists are built or reloaded, and the shuffle toggle reads
        // it. It is the playlist's order, else the service's, else SEQUENTIAL.
        PlayOrder order = null;

        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Stores the first visible row and its pixel top in the activity's private preferences, which
     * refreshListAdapter reads back. With a playlist, it also stores that playlist's state name
     * and current index.
     */
    private void saveListPosition() {
        // save current list position so we can restore it later
        ListView list = getListView();
        int index = list.getFirstVisiblePosition();
        View firstVisible = list.getChildAt(0);
        // An empty list has no first child, so its top offset is stored as 0.
        int topOffset = (firstVisible == null) ? 0 : firstVisible.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", topOffset);

                if (playlist != null) {
                    PlaybackState playerState = playlist.getPlaybackState();
                    editor.putString("playerState", playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Whether the service holds this screen's playlist, judged by isSameAs. While this is false,
     * the AudioServiceReceiver ignores every broadcast and the buttons show play.
     */
    final boolean isPlayingPlaylist() {
        boolean result = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
        return result;
    }

    /**
     * Defaults to true when no TelephonyManager is returned; otherwise true unless the phone type
     * is PHONE_TYPE_NONE.
     */
    private boolean hasPhoneRadio() {
        boolean hasPhone = true;

        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            hasPhone = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }

        return hasPhone;
    }

    /**
     * Builds an ACTION_SEND text intent describing what is heard. If the service has a track, its
     * now-playing text is used, wrapped in listening_to, plus the URI for web links. Otherwise the
     * playlist's current item is described. When both give nothing, listening_to is filled with
     * the theme's name.
     */
    private Intent buildShareIntent() {

        String status = "";
        if (audioService != null && audioService.hasTrack()) {
            // if player item exists, describe it
            String title = audioService.getNowPlayingText();
            // A no_track title counts as nothing playing, so only a web link URI or the theme
            // fallback is shared.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                status += title;
                status = getString(R.string.listening_to, status);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isWebLink()) {
                    if (status.length() > 0) {
                        status += " ";
                    }
                    status += item.getUri();
                }
            }
        } else {
            // if playlist item exists, describe it
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                status = describeItem(playlist.getCurrentItem());
            }
        }

        if (status.length() == 0) {
            String themeName = ActionBarHelper.getThemeName(this, themeId);
            status = getString(R.string.listening_to, themeName);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, status);

        return intent;
    }

    /**
     * Before the options menu exists there is no item to change, so the request is kept in
     * progressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        MenuItem item = refreshMenuItem;
        if (item != null) {
            // Replaces the refresh icon with an indeterminate progress view; hideRefreshProgress
            // restores the icon by clearing the action view.
            item.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also clears progressPending, so a menu created later does not start the spinner. Without a
     * refresh item, only the flag is reset.
     */
    final void hideRefreshProgress() {
        MenuItem item = refreshMenuItem;
        if (item != null) {
            item.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Refreshes the title, clock and buttons from the service, but only when the service holds
     * this screen's playlist.
     */
    final void updateNowPlaying() {
        // update the play time indicator
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is set only when no title view is cached, which is the case after
                // playTrackAt or onStop. Otherwise broadcasts keep the title current.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int pos = audioService.getPosition();
                // Position -1 and a service with no track both show 0:00; any other position is
                // formatted by TimeFormatter.
                if (pos != -1) {
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && timeCurrentView != null) {
                    // if playing, post a delayed update to the playback clock
                    timeCurrentView.postDelayed(timeUpdater, UPDATE_PROGRESS_INTERVAL);
                }
            } else {
            	setTimeText("0:00");
            }

            // Runs after the clock update in both branches, so the buttons follow the service's
            // playing flag.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes playlist as the manager's current list and asks the manager to save it to the JSON
     * file. A PLAYLIST_SAVED broadcast takes no branch in playlistReceiver.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.action.SAVE",
                null,
                this,
                Radio165759_PlaylistManager.class);
        intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", "Radio165759_playlist.json");
        Radio165759_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the superclass handles it.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons by view id. Play gives this playlist to the service again and
     * plays its current index. Pause and stop only send the matching action, and only when a
     * service exists.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist, index 0 is sent.
                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", index);
                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it holds this playlist. Otherwise
                // they just move this playlist's current index and redraw the rows, and nothing
                // starts playing.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // SEQUENTIAL becomes SHUFFLE; any other order becomes SEQUENTIAL, each with its
                // toast.
                PlayOrder order = getPlaylistMode();
                if (order == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // With no playlist the current mode reads as OFF, so a tap sets ONE_TRACK on the
                // service alone.
                RepeatMode repeat = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                // The cases step from the playlist's current mode: OFF to ONE_TRACK to ALL_TRACKS
                // and back to OFF.
                switch (repeat) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Each menu item carries the visible row as its item id and the action as its group id, as set
     * in onCreateContextMenu; listOffset turns the row into a playlist index. A handled group
     * returns true. An id of -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;

        int position = item.getItemId();
        if (position != -1) {
            // For example, row 2 with listOffset 0 becomes playlist index 2.
            position += listOffset;

            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    // Shares one item's description, or the theme-name fallback when describeItem
                    // gives an empty string. With no playlist or no item, a toast is shown and
                    // nothing is shared.
                    if (shareAllowed) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String message = describeItem(audioItem);
                                if (message.length() == 0) {
                                    String themeName = ActionBarHelper.getThemeName(this, themeId);
                                    message = getString(R.string.listening_to, themeName);
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6:
                    // display track info, retrieving it first
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Must be set before showDialog: onPrepareDialog reads it to start the
                            // load, and posts an error runnable when it is null.
                            pendingInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case 11:
                    // download and play when done
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Downloads apply only to downloadable, non-stream items. An unbound cache
                        // service gets a DOWNLOAD start intent with AUTOPLAY true. A bound one is
                        // called directly with true as the last argument, where group 12 passes
                        // false.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getPlayerType().isStream()) {
                            if (audioCacheService == null) {
                                Intent download = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", audioItem.getUri());
                                download.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", true);
                                startService(download);
                            } else {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                        }
                    }
                    break;

                case 12:
                    // download without playing
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getPlayerType().isStream()) {
                            if (audioCacheService == null) {
                                Intent download = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", audioItem.getUri());
                                download.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", false);
                                startService(download);
                            } else {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                        }
                    }
                    break;

                case 13:
                    // cancel the download of the specified file
                    if (playlist != null && audioCacheService != null) {
                        // Cancelling needs the bound cache service; without it nothing happens,
                        // but the item still counts as handled.
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:
                    // Groups 14 and 15 both play the row's track.
                    playTrackAt(position);
                    break;

                case 15:
                    playTrackAt(position);
                    break;

                case 16:
                    // pause current file
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        // Pause and stop act only on the row that is the current track of the
                        // playlist the service holds. Any other row is ignored but still reported
                        // as handled.
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 17:
                    // stop current file
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 18:
                    // reset the file's cache progress
                    if (audioService != null && playlist != null) {
                        boolean updated;
                        // For the current track, the service's position is reset as well. For any
                        // other row only the cache progress is set to 0, which needs the cache
                        // service. The rows are redrawn only if something was reset.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }

                            updated = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            updated = true;
                        } else {
                            updated = false;
                        }

                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    // delete URI from local storage
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // service is bound, so do this from here
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                // service is not bound, so pass request to service
                                Intent delete = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                delete.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", audioItem.getUri());
                                startService(delete);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups return the superclass result directly and skip the result =
                    // true below.
                    return super.onContextItemSelected(item);
            }

            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Sets up the screen in order: layout and control stub, buttons, action bar theme, context
     * menu and background, then the saved state, then the playlist. The playlist comes from a
     * manager load when the resource arrays are expandable, or is built in place otherwise.
     * Binding and receiver registration wait for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            // replace the stub with the radio controls
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated layout keep its own id instead of taking a new inflated id.
            stub.setInflatedId(View.NO_ID);

            View layout = stub.inflate();
            if (layout != null) {
                TextView view = (TextView)layout.findViewById(R.id.track_title);
                if (view != null) {
                    try {
                        // A color that cannot be parsed throws IllegalArgumentException, which is
                        // caught, and the title keeps its default color.
                        int grayMd = ColorParser.parse("#bebebe");
                        view.setTextColor(grayMd);
                    } catch (IllegalArgumentException e) { }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // -1 marks the theme as not yet chosen, so the helper's theme id is read only once.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String defaultName = themeHelper.getStyle(this, DEFAULT_THEME_NAME);

            ActionBarHelper.setupActionBar(actionBar, false, defaultName);

            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio165759_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // display semi-opaque background to make list more readable
            frosting.setBackgroundColor(0x7F333333);
        }

        // restore dialog state and various text view states stored by onSaveInstanceState()
        boolean trackInfoActive = false;
        if (savedInstanceState != null) {
            trackInfoShowing = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);

            lastBadHtml = savedInstanceState.getString(LASTBAD_HTML);

            pendingInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            // An info fetch still in progress counts as active even when the dialog flag is false.
            trackInfoActive = pendingInfoItem != null ? true : trackInfoShowing;

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);

            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            // Puts the saved title back on the title view; setTrackTitle also stores it in
            // statusText again.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean(START_REFRESHING);
            needsRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        refreshPending = false;

        // A new load or build starts only when the manager is idle. During a load or expansion,
        // the manager's result broadcast reaches the receiver that onStart registers.
        if (!Radio165759_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio165759_track_types,
                    R.array.Radio165759_track_files);
            if (playlistExpandable) {
                needsRefreshAction = true;

                long maxAgeMillis = 86400000L;  // reuse a saved playlist up to one day old

                if (trackInfoShowing || trackInfoActive) {
                    maxAgeMillis = 0;
                }

                loadPlaylist(maxAgeMillis);
            } else {
                // Without expandable arrays, the playlist is built here from the four resource
                // arrays and shown at once, with no round trip through the manager.
                playlist = new PlaylistExpander(this)
                        .setPath("Radio165759/radio_playlist_584245_554039_165759")
                        .setResources(this, R.array.Radio165759_track_files,
                                R.array.Radio165759_track_titles,
                                R.array.Radio165759_track_descriptions,
                                R.array.Radio165759_track_types)
                        .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                refreshListAdapter(listView);
            }
        } else {
            // On a fresh start during a load the two flags are worked out again; after a
            // recreation, the restored values are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio165759_track_types,
                        R.array.Radio165759_track_files);
                needsRefreshAction = playlistExpandable;
            }

            if (Radio165759_PlaylistManager.isExpanding(this)) {
                // activate progress indicator to reflect expansion state
                showRefreshProgress();
            }
        }

        // volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this,
                (LinearLayout)findViewById(R.id.contentLayout));

        AppUtils.init(this);

        // get the initial display rotation
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // With no display returned, the rotation stays -1.
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a row. Each entry's item id is the visible row and its group
     * id is the action, which onContextItemSelected decodes after adding listOffset. Nothing is
     * added for a position outside the playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info needs an item; a null item gets only the generic header.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // A ringtone entry also needs a phone radio, matching the check in setAsRingtone.
            if (ringtoneAllowed && hasPhoneRadio()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                // add option to share the current item
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds a dialog the first time its id is shown. The managed-dialog mechanism then reuses it,
     * and onPrepareDialog fills it on every show. Unknown ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ERROR:
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_TRACK_INFO:
                // Kept in trackInfoView so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this))
                        .setOnCancelListener(new ClearFlagOnCancelListener(this))
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                String text = getString(R.string.getting_track_info);
                progress.setMessage(text);
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates two menus into one, the radio menu first and then the default menu. The share
     * action stays only when shareActionVisible is true, and then gets an intent built from the
     * current track. The refresh item is kept and remembered only when needsRefreshAction is true,
     * and a spinner requested earlier is shown on it now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider itemProvider = (ShareActionProvider)item.getActionProvider();
                if (itemProvider != null) {
                    itemProvider.setShareHistoryFileName("share_history.xml");
                    Intent intent = buildShareIntent();
                    itemProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needsRefreshAction) {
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
     * Cancels a running info load, drops the pending item and the service reference, and clears
     * both drawables of the background image before releasing the view.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // convert visible position to offset position in current playlist
        int playlistPosition = position + listOffset;

        // With listOffset at 0 every position passes; a negative index would be skipped.
        if (playlistPosition >= 0) {
            playTrackAt(playlistPosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handled cases set result; anything still false goes to ActionBarHelper and then to the
     * superclass. The shuffle items leave result false, so they are passed on after the order
     * changes. The repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;

            case R.id.refresh:
                // Saves the scroll position first, so refreshListAdapter can restore it when the
                // expanded playlist arrives.
                saveListPosition();

                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                result = true;

                Intent intent = buildShareIntent();
                startActivity(intent);
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            // No track lookup happens here; the item only shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                result = true;
                break;

            default:
                break;
        }

        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Writes the scroll position that refreshListAdapter reads back.
        saveListPosition();

        retainingConfig = false;
    }

    /**
     * For the info dialog, copies the saved strings into trackInfoView. For the progress dialog,
     * starts the load that ends in onTrackInfoLoaded: streams through a metadata task when
     * isNewTrack allows it, assets through a file descriptor under the playlist folder, and
     * anything else by URI.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (trackInfoShowing && trackInfoView != null) {
                // update view with saved track info strings
                TextView view = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    // A missing or empty title shows the track_has_no_title text instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        view.setText(trackInfoTitle);
                    } else {
                        view.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                view = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, shoutcast and description rows follow the same rule: the
                // heading, divider and text show only for a non-empty value and are hidden
                // otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                view = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                view = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                view = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(trackInfoDescription);
                        view.setVisibility(View.VISIBLE);

                        ScrollView scrollView2 = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView2 != null) {
                            // restore the saved scroll position
                            scrollView2.post(new ScrollToLastPositionV2(this, scrollView2));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }

        else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = pendingInfoItem;
            if (item != null) {
                // For live streams, metadata is fetched only when the URI differs from
                // lastBadHtml. Otherwise the dialog gets LoadResult.empty() at once.
                if (item.getPlayerType().isStream()) {
                    String url = item.getUri();
                    if (isNewTrack(url)) {
                        pendingInfoItem = item;
                        TrackLoadListener165759 listener = new TrackLoadListener165759(this, item);

                        MetadataTask task2 = new MetadataTask(listener);
                        infoLoadTask = task2;
                        task2.execute(url);
                    } else {
                        LoadResult data = LoadResult.empty();
                        onTrackInfoLoaded(item, data);
                    }
                } else {
                    pendingInfoItem = item;
                    TrackInfoLoadListener task = new TrackInfoLoadListener(this, item);

                    // assets are read through a file descriptor, everything else by URI
                    if (item.isAsset()) {
                        AssetLoadTask task2 = new AssetLoadTask(task);
                        infoLoadTask = task2;

                        try {
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty folder is joined to the file name. For example, folder
                            // "music" and file "a.mp3" give "music/a.mp3"; with no folder the path
                            // is just "a.mp3".
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            task2.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingInfoItem = null;

                            if (mainHandler != null) {
                                mainHandler.post(new ShowItemInfoRunnable(this, item));
                            }
                        }
                    } else {
                        StreamLoadTask task2 = new StreamLoadTask(task);
                        infoLoadTask = task2;
                        task2.execute(item.getUri());
                    }
                }
            } else {
                // Shown with no pending item, the dialog posts ShowTrackInfoErrorRunnable instead.
                if (mainHandler != null) {
                    mainHandler.post(new ShowTrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts only for expandable playlists. It reads the manager's stored status: EXPANDED starts a
     * new expansion, SAVED reloads a file up to one day old, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Radio165759_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = 86400000L;
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    /**
     * Runs after onCreate; the list state is held here until onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // restore list position
        listState = savedInstanceState.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so a later resume does not jump back to it.
        if (listState != null) {
            ListView view = getListView();
            view.onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    /**
     * Marks the activity as being recreated for a configuration change; the next onPause clears
     * the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate restores, plus the list scroll state that onRestoreInstanceState
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save the current list scroll position
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);

        // Saved only while a fetch is in progress; onCreate then treats the info dialog as active.
        if (pendingInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingInfoItem);
        }

        outState.putString(LASTBAD_HTML, lastBadHtml);

        outState.putBoolean(SHOWING_TRACK_INFO, trackInfoShowing);

        // store track info dialog scroll position
        if (trackInfoShowing && trackInfoView != null) {
            // The scroll offset is written only while the dialog shows; otherwise onCreate reads
            // the default 0.
            View scrollView2 = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView2 != null) {
                trackInfoScrollY = scrollView2.getScrollY();
                outState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        // Lets a refresh spinner and the refresh item's presence survive a recreation along with
        // the expandable flag.
        outState.putBoolean(START_REFRESHING, progressPending);
        outState.putBoolean(NEED_REFRESH_ACTION, needsRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds to AudioService unless it is already connected or a bind is pending. It then registers
     * each of the three receivers that is not registered yet, and finally refreshes the
     * now-playing views. Receivers registered here stay active until onStop.
     */
    @Override
    protected void onStart() {
        // The activity is about to become visible.
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // Both flags are checked so that a second onStart before the connection reports back does
        // not bind twice.
        if (!serviceConnected && !bindRequested) {
            // Bind to the PlayerService
            bindRequested = true;
            Intent serviceIntent = new Intent("com.calteto.bladi.nouvelle.version.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED");
            filter.addAction("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED");
            filter.addAction("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED");
            filter.addAction("com.calteto.bladi.nouvelle.version.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio165759$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio165759$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio165759$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // While audioService is still null, this does nothing.
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist, cancels the cache sync task, unbinds the service, unregisters
     * the three receivers and drops the cached title view and seek bar, so onStart and the lazy
     * lookups start fresh.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // The file saved here is the one that onCreate and onRestart ask the manager to load.
            if (!Radio165759_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A connected service, or one still binding, is unbound. bindRequested is reset along with
        // it, so the next onStart binds again.
        if (serviceConnected || bindRequested) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        // unregister receivers
        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            this.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            this.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        // hideRefreshProgress also clears progressPending, so a spinner request does not outlast
        // the stop.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
