/*
 * Runs a radio playlist screen: a list of stations with play, pause and stop controls, driven by a
 * bound AudioService and kept current by broadcast receivers. The playlist is either built at once
 * from resource arrays or requested from Radio165763_PlaylistManager through load, expand and save
 * intents, whose results come back through Radio165763$PlaylistManagerReceiver. Playback state,
 * position and now-playing text come back through Radio165763$AudioServiceReceiver. onStart binds
 * the service and registers the receivers, and onStop unbinds and unregisters them. The receivers
 * read and write shared fields such as playlist, statusText, seekBar and timeCurrent directly. For
 * track info, a context menu choice sets trackInfoItem and opens a progress dialog whose
 * preparation starts a background load task, and postTrackInfo, fillTrackInfo and the trackInfo
 * fields carry the result toward the track info dialog.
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

public class Radio165763 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;

    /**
     * Shared by every instance; onCreate asks it for the "classic" action bar style.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    private Radio165763$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheSyncTask165763 cacheSyncTask;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog's scroll view. It is captured in
     * onSaveInstanceState only while that dialog is showing, and read back in onCreate with a
     * default of 0.
     */
    int trackInfoScrollY;
    /**
     * Text shown by the track info dialog (id 2). fillTrackInfo sets these fields, and
     * onSaveInstanceState and onCreate carry them across recreation. onPrepareDialog hides each
     * section whose text is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched, and non-null while a fetch is under way. It is saved as
     * "GettingTrackInfo", and on restore it makes onCreate treat track info as showing.
     * postTrackInfo, the asset IOException path and onDestroy clear it.
     */
    AudioItem trackInfoItem;
    /**
     * Background task fetching track info. onDestroy cancels it with interruption, and
     * postTrackInfo drops it once a result is posted.
     */
    LoadTask loadTask;
    /**
     * Compared with a stream URI in differsFromLastHtml, where a matching URI skips the metadata
     * fetch. It is volatile, so writes become visible across threads, and it is saved as
     * "LastBad7Html".
     */
    volatile String lastBad7Html;
    /**
     * True when the playlist comes through the playlist manager service. It gates the reload in
     * onRestart and the save in onStop, and survives recreation as "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    /**
     * Asks refreshList to restart playback from track 0 once; refreshList clears it after use, and
     * onCreate clears it on each creation.
     */
    boolean refreshPending;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and then cleared.
     */
    private Parcelable listState;
    /**
     * Refresh action item; it stays null until onCreateOptionsMenu runs, and also when the menu
     * has no refresh action. showProgress and hideProgress swap its action view.
     */
    private MenuItem refreshItem;
    /**
     * Set when showProgress runs before refreshItem exists. onCreateOptionsMenu replays it, and it
     * survives recreation as "StartProgressWhenActionReady".
     */
    private boolean progressPending;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track info dialog should be filled. It is restored from "ShowingTrackInfo", and
     * onPrepareDialog fills dialog 2 only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to turn them into playlist indices in the item click and context
     * menu handlers.
     */
    private int indexOffset;
    /**
     * Playlist this screen shows. The playlist manager receiver replaces it, or onCreate builds
     * it. It may differ from the playlist the service is playing, which isPlayingThisPlaylist
     * checks.
     */
    Playlist playlist;
    CacheStore cacheStore;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView trackTitle;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with the no_track string, and it is saved as "StatusText".
     */
    String statusText;
    /**
     * Bound playback service; it is null until the connection delivers it and after onDestroy, so
     * each use checks it.
     */
    AudioService audioService;
    private Radio165763$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    /**
     * Cache service; when it is null, the download and delete actions fall back to starting the
     * cache service with an intent.
     */
    AudioCacheService audioCacheService;
    private Radio165763$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper only in that case.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Reused by showToast and created on first use.
     */
    private Toast toast = null;
    /**
     * bindRequested is set as soon as bindService is called, so onStart does not bind twice, and
     * onStop unbinds whenever either flag is set.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches for the context menu. Each one controls whether its entry is added in
     * onCreateContextMenu and whether its action runs in onContextItemSelected. shareAvailable
     * controls the share action in the options menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareAvailable = false;

    boolean blinkVisible = false;

    /**
     * Created on the thread that constructs the activity; track info results and errors are posted
     * through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate; it is -1 until then.
     */
    private int rotation = -1;
    /**
     * Both connection objects receive this activity. The audio connection is also passed to
     * bindService in playTrack and onStart, and to unbindService in onStop.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnectionCopy(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionCopy(this);
    /**
     * Started when playback pauses and stopped on the other state changes handled by the service
     * receiver.
     */
    PeriodicTicker blinkTicker = new PeriodicTicker(new BlinkRunnableCopy(this));
    /**
     * Posted once per updateDisplay call, 1000 ms later, while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnableCopy(this);

    /**
     * Builds the share text for one item. A titled item gives "Song (Artist, Album, Year)",
     * leaving out missing parts. For example, title "Song" with only a year "1999" gives "Song
     * (1999)". An untitled item falls back to its URL alone, and a null item to "". A non-empty
     * result is wrapped by the listening_to format string.
     */
    private String getListeningText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text == null || text.length() <= 0) {
                text = item.getUri();
                if (text == null || text.length() <= 0) {
                    text = "";
                } else {
                    text = item.getUri();
                }
            } else {
                String artistText = item.getArtist();
                String albumText = item.getAlbum();
                String yearText = item.getYear();
                boolean artist = artistText != null && artistText.length() > 0;
                boolean album = albumText != null && albumText.length() > 0;
                boolean year = yearText != null && yearText.length() > 0;
                // Example with artist "A" and year "1999" but no album: "Tune (A, 1999)".
                if (artist || album || year) {
                    text += " (";
                    if (artist) {
                        text += artistText;
                        if (album) {
                            text += ", " + albumText;
                        }
                        if (year) {
                            text += ", " + yearText;
                        }
                    } else if (album) {
                        text += albumText;
                        if (year) {
                            text += ", " + yearText;
                        }
                    } else if (year) {
                        text += yearText;
                    }
                    text += ")";
                }
                // Web-link items also get their URI after a space; for example, "Tune (1999)" is
                // followed by a space and the URI.
                if (item.isWebLink()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        } else {
            text = "";
        }
        text = text.length() > 0 ? getString(R.string.listening_to, text) : "";
        return text;
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * holds an item, that the item is not a live stream, and, for the ringtone type only, that the
     * device has telephony. Each failed check shows a long toast. When all checks pass,
     * SetRingtoneService is started with the item, the playlist folder and the type. The type must
     * be one of the three RingtoneManager constants, or getTypeName throws while building a toast.
     */
    private void setAsRingtone(int index, int type) {
        String sdState = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(sdState)) {
            if (playlist != null) {
                // An invalid index gives a null item, which is reported as a could-not-get-item
                // error.
                AudioItem item = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getPlayerType().isStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Radio165763_PlaylistManager to load the saved JSON playlist, passing the maximum age
     * the caller allows. The answer arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast to the playlist manager receiver, and PLAYLIST_NOT_LOADED leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165763.PlaylistManager.action.LOAD", null,
                this, Radio165763_PlaylistManager.class);
        intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", "Radio165763_playlist.json");
        intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Points the list at the current playlist: the first call creates a PlaylistAdapter, and later
     * calls swap its playlist. It then restores the scroll position stored by savePosition,
     * defaulting to row 0 and offset 0. A null list makes the whole method do nothing, so
     * refreshPending stays set.
     */
    void refreshList(ListView list) {
        if (list != null) {


            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio165763));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // refreshPending is consumed once. It is cleared whether or not playback was restarted.
            if (refreshPending && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Playback restarts at track 0 only when the service is paused, or when it is
                // active on another playlist. For example, a service paused on this playlist
                // restarts at 0, while a service that is neither paused nor active is left alone.
                if (audioService.isPaused() ||
                        (audioService.isActive() && !isSamePlaylist)) {
                    playTrack(0);
                }
                refreshPending = false;
            }
        }
    }

    /**
     * Clears the pending task and item before posting, so a recreation after this point no longer
     * restores the fetch. The result goes to TrackLoadRunnableCopy through handler, so it runs on
     * the handler's thread.
     */
    void postTrackInfo(AudioItem item, LoadResult metadata) {
        loadTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new TrackLoadRunnableCopy(this, item, metadata));
        }
    }

    // Fills the track info fields shown by the track info dialog; stream metadata adds a status summary.
    void fillTrackInfo(AudioItem item, LoadResult metadata) {
        // The comparison is by reference, so metadata counts as missing only when it is null or
        // the very object LoadResult.empty() returns.
        if (metadata != null && metadata != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // For example, title "Radio" and song "Tune" give "Radio", two line separators, then
            // "Tune"; an empty song title leaves just the item title.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Status 0 reads as offline and any other value as online. The four following lines
            // come from the listener and bitrate getters through format strings, separated by line
            // separators.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked, so after this call onPrepareDialog hides those
        // sections for every item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the order to the screen's playlist and to the service's playlist, then stores its
     * name under PLAYLIST_MODE with a synchronous commit. The toast appears only for non-empty
     * text, so menu choices pass null and the shuffle button passes a message.
     */
    private void setPlayOrder(PlayOrder playOrder, String toastText) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
        }
        SharedPreferences sharedPreferences =
                getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Same pattern as setPlayOrder, but the service gets the mode through its own setter rather
     * than through its playlist, and the name goes under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences sharedPreferences =
                getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Shows pause and hides play only when the caller says playing and the service is on this
     * playlist; otherwise play is shown. Buttons are looked up lazily, and a button missing from
     * the layout is skipped.
     */
    void updatePlayButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (isPlaying) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the given URL already has a file in the audio cache.
    boolean isCached(String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getFilePath(url)).exists();
    }

    /**
     * True only for a non-null value that differs from lastBad7Html, so a null URI returns false
     * and the metadata fetch is skipped.
     */
    boolean differsFromLastHtml(String html) {
        return html != null && !html.equals(lastBad7Html);
    }

    /**
     * Selects index on the screen's playlist, hands that playlist to the service and starts the
     * service's play action with TRACK_INDEX. The item is read through the list adapter, and
     * nothing is sent when the item or the service is null. If the service is not yet bound, the
     * same intent binds it; otherwise the display refreshes at once.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the view reference makes the next updateDisplay set the title from the
            // service's now-playing text.
            trackTitle = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateDisplay();
            }
        }
    }

    /**
     * Makes newPlaylist the service's playlist while keeping the service's current track and
     * playback state. If the service's playlist does not match the screen's playlist and is not
     * the same as newPlaylist, the method returns without touching the service. Otherwise the
     * service's index is kept when its item is still the current item; if not, the current item is
     * looked up in newPlaylist by item, then by URI. For example, index 3 holds another item and
     * the current item is found at 5, so newPlaylist gets index 5.
     */
    void syncWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.reset();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that fails isValidIndex leaves newPlaylist's own index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the one on screen rather than queueing behind
     * it. Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeName(int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * Looks up the time view on first use; if the layout has none, the call does nothing.
     */
    void setCurrentTime(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    /**
     * statusText is updated even when the title view is missing, so saved state and the receivers
     * still see the latest text.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitle == null) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(text);
        }
    }

    /**
     * Builds a fresh playlist from the asset path with the current play order and repeat OFF, and
     * registers it with the manager as current. It then asks the manager to expand that playlist
     * from the resource arrays and save it to the JSON file. The spinner stays until the receiver
     * gets PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING. If the builder returns null, a
     * toast is shown and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165763.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio165763_PlaylistManager.class);
        Playlist newPaylist = new PlaylistExpander(this)
                .setPath("Radio165763/radio_playlist_584245_554039_165763")
                .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                .setPlayOrder(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (newPaylist != null) {
            Radio165763_PlaylistManager.setCurrentPlaylist(newPaylist);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio165763_track_files);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio165763_track_titles);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio165763_track_descriptions);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio165763_track_types);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME",
                    "Radio165763_playlist.json");
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The order comes from the screen's playlist if there is one, else from the service, else
     * SEQUENTIAL.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder playOrder = null;
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its pixel offset from the top, 0 when no row is laid out,
     * for refreshList to restore. When a playlist exists, it also stores the playlist's playback
     * state and current index. These go to the activity's own preferences, not the shared
     * AudioActivity file.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = topView == null ? 0 : topView.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False whenever the service or the playlist is missing; otherwise isSameAs decides.
     */
    final boolean isPlayingThisPlaylist() {
        boolean matches;
        if (audioService != null && playlist != null) {
            matches = playlist.isSameAs(audioService.getPlaylist());
        } else {
            matches = false;
        }
        return matches;
    }

    void startTicker() {
        if (blinkTicker != null) {
            blinkTicker.start();
        }
    }

    /**
     * Only a TelephonyManager reporting PHONE_TYPE_NONE counts as no telephony; a missing manager
     * counts as having it.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the share text from the service's now-playing text when the service has a track, or
     * from the playlist's current item through getListeningText when it does not. Now-playing text
     * that is empty or equals no_track is not used, and a web-link item adds its URI after a
     * space. For example, now-playing "Tune" on a web-link item gives the listening_to text for
     * "Tune", a space, then the URI. An empty result falls back to the theme name.
     */
    private Intent createShareIntent() {
        String listeningTo = "";
        if (audioService == null || !audioService.hasTrack()) {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                listeningTo = getListeningText(playlist.getCurrentItem());
            }
        } else {
            String songName = audioService.getNowPlayingText();
            if (!(songName == null || songName.length() <= 0 || songName.equals(getString(R.string.no_track)))) {
                listeningTo = getString(R.string.listening_to, new Object[]{songName});
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isWebLink()) {
                if (listeningTo.length() > 0) {
                    listeningTo = listeningTo + " ";
                }
                listeningTo = listeningTo + item.getUri();
            }
        }
        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to, new Object[]{ActionBarHelper.getThemeName(this, this.themeId)});
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return shareIntent;
    }

    /**
     * Shows the spinner on the refresh item if the menu exists; otherwise it records the request
     * so onCreateOptionsMenu can replay it.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
            return;
        }
        progressPending = true;
    }

    /**
     * Sets the seek bar to zero, looking it up if needed, and shows 0:00.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also clears any recorded request, so a menu created later shows no spinner.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Does nothing unless the service is playing this playlist. The title is taken from the
     * service only when trackTitle is null, which playTrack and onStop arrange, and a position of
     * -1 shows 0:00. While the service is playing, progressRunnable is posted once with a 1000 ms
     * delay on the time view, so that view must already exist. The buttons follow the service's
     * playing state.
     */
    final void updateDisplay() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitle == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && timeCurrent != null) {
                    timeCurrent.postDelayed(progressRunnable, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Registers the screen's playlist with the manager as current before sending the save intent,
     * because the intent carries only the file name.
     */
    final void savePlaylistState() {
        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165763.PlaylistManager.action.SAVE", null,
                this, Radio165763_PlaylistManager.class);
        intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", "Radio165763_playlist.json");
        Radio165763_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void stopTicker() {
        // The time is shown again once the time view has been looked up, which setCurrentTime does.
        if (blinkTicker != null && timeCurrent != null) {
            blinkTicker.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper runs before the default back handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play hands the playlist to the service and plays its current
     * index, or 0 without a playlist, while pause and stop only send intents. Previous and next go
     * through the service when it is on this playlist; otherwise they move the playlist's cursor
     * and redraw the list without playing. The shuffle box toggles between SEQUENTIAL and SHUFFLE,
     * and the repeat box cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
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
                    if (playlist != null) {
                        // id is reused to hold the track index; no later branch reads it as a view
                        // id.
                        id = playlist.getCurrentIndex();
                    } else {
                        id = 0;
                    }
                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", id);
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
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter2 = (BaseAdapter) getListAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Without a playlist the cycle starts from OFF, so the first tap picks ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    default:
                        return;
                }
            }
        }
    }

    /**
     * The menu item id carries the list position set in onCreateContextMenu, and the group id
     * selects the action; indexOffset turns the position into a playlist index. Every handled
     * group returns true, even when its feature switch is off or its item is missing, so the click
     * is consumed. An id of -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if (index != -1) {
            index += indexOffset;
            AudioItem audioItem;
            Intent intent;

            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    return true;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    return true;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    return true;
                case 4:
                    if (shareEnabled) {
                        intent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String listeningTo = getListeningText(audioItem);
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to, new Object[]{ActionBarHelper.getThemeName(this, this.themeId)});
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                case 6:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    return true;
                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        // Only downloadable, non-stream items are cached. A bound cache service is
                        // called directly; otherwise the cache service is started with a DOWNLOAD
                        // intent. The third argument and the AUTOPLAY extra carry the same flag:
                        // true here and false in group 12.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getPlayerType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    return true;
                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getPlayerType().isStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    return true;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    return true;
                case 14:
                    playTrack(index);
                    return true;
                case 15:
                    playTrack(index);
                    return true;
                case 16:
                    if (!(audioService == null || playlist == null)) {
                        // Pause applies only when this playlist is the service's playlist and
                        // index is its current track.
                        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (samePlaylist) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    return true;
                case 17:
                    if (!(audioService == null || playlist == null)) {
                        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (samePlaylist) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    return true;
                case 18:
                    if (!(audioService == null || playlist == null)) {
                        // Rewinds a track. The service position is reset only for the service's
                        // current track on this playlist. The cache's stored progress for the URI
                        // goes to 0 whenever a cache service is bound, and the list is redrawn
                        // only if one of these changed something.
                        boolean tracksNeedRefresh = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            tracksNeedRefresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            tracksNeedRefresh = true;
                        }
                        if (tracksNeedRefresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                case 19:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // Delete uses the bound cache service when present; otherwise it
                                // starts the cache service with a DELETE intent.
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the layout, controls and theme, restores saved state, then picks the playlist
     * source. If the manager is already loading or expanding, the screen waits for its broadcast
     * and shows the spinner only while expanding. Otherwise an expandable playlist is loaded
     * through the manager, and a plain one is built from the resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean showTrackInfo;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID, the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView listTrackTitle = (TextView) view.findViewById(R.id.track_title);
                if (listTrackTitle != null) {
                    // If the colour fails to parse, the title keeps its layout colour.
                    try {
                        listTrackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Only play, pause and stop are wired as click listeners in this method.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio165763_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        if (savedInstanceState != null) {
            // A pending fetch counts as showing track info, which can later force a load with max
            // age 0.
            showTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restored status text is pushed to the title view right away.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showTrackInfo = false;
        }
        refreshPending = false;
        if (Radio165763_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                // Both flags are computed from resources only on a fresh start, because a restored
                // state already carries them.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                               R.array.Radio165763_track_types,
                                R.array.Radio165763_track_files);
            }
            if (Radio165763_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                           R.array.Radio165763_track_types,
                            R.array.Radio165763_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age is 0 while track info is showing or pending; otherwise it is 86400000
                // ms, one day.
                loadPlaylist((showingTrackInfo || showTrackInfo) ? 0 : 86400000);
            } else {
                playlist = new PlaylistExpander(this)
                        .setPath("Radio165763/radio_playlist_584245_554039_165763")
                        .setResources(this,
                                               R.array.Radio165763_track_files,
                                             R.array.Radio165763_track_titles,
                                              R.array.Radio165763_track_descriptions,
                                              R.array.Radio165763_track_types)
                        .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                        .setPlayOrder(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                // The directly built playlist is shown at once, because no manager broadcast is
                // requested on this path.
                refreshList(listView);
            }
        }


        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        AppUtils.init(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }


    }

    /**
     * Adds entries only for a valid playlist index. Each entry's item id is the raw list position,
     * and its group id picks the action in onContextItemSelected: 6 for track info, 1 for ringtone
     * (which also needs telephony), 2 for notification, 3 for alarm and 4 for share. The track
     * info entry appears only when the item is non-null.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + indexOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 is the track info view, kept in trackInfoView for onPrepareDialog and
     * onSaveInstanceState. Dialog 3 is the indeterminate progress dialog shown while fetching. Ids
     * other than 0, 2 and 3 go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new OkClickListener(this)).setOnCancelListener(new DialogCancelListener165763(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item gets a provider primed with the current share intent, or is removed when
     * sharing is unavailable. The refresh item is kept only when needRefreshAction is set, and a
     * spinner requested earlier is replayed once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareAvailable) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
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
            this.refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running load task with interruption, and drops references to the pending item, the
     * service and the background drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Negative indices are ignored; the superclass handler runs either way.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + this.indexOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * index acts as a handled flag: each branch that fully handles the item sets it to 1. The
     * shuffle items leave it at 0, so they also pass to ActionBarHelper and the superclass, and
     * the repeat items count as handled only with a playlist. Refresh saves the scroll position
     * before expanding so refreshList can restore it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        int index = 0;
        if (itemId == R.id.shuffle_mode_on) {
            setPlayOrder(PlayOrder.SHUFFLE, null);
        } else if (itemId == R.id.shuffle_mode_off) {
            setPlayOrder(PlayOrder.SEQUENTIAL, null);
        } else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                index = 1;
                setRepeatMode(RepeatMode.OFF, null);
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                index = 1;
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                index = 1;
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
        } else if (itemId == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            index = 1;
        } else if (itemId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            index = 1;
        } else if (itemId == R.id.refresh) {
            savePosition();
            expandPlaylist();
            index = 1;
        } else if (itemId == R.id.share) {
            startActivity(createShareIntent());
            index = 1;
        }
        if (index != 0 || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            handled = true;
        }
        return handled;
    }

    /**
     * Saves the list position on every pause so refreshList can restore it.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2, fills each section from its trackInfo field and hides the heading, line and
     * text of any empty one; nothing is filled unless showingTrackInfo is set. For dialog 3,
     * starts fetching info for trackInfoItem through a stream metadata task, an asset load or a
     * stream load. Results are posted back through handler when opening an asset fails or when no
     * fetch is needed.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    } else {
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
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    } else {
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
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    } else {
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
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    } else {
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
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                        // Returning here also skips the scroll restore, which runs only when there
                        // is a description.
                        return;
                    }
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            // Posted rather than run now, so the scroll happens after the new text
                            // is laid out.
                            scrollview.post(new ScrollToRunnable165763(this, scrollview));
                        }
                    }
                }
                return;
            case 3:
                if (trackInfoItem != null) {
                    AudioItem item = trackInfoItem;
                    if (item.getPlayerType().isStream()) {
                        // A stream URI equal to lastBad7Html, or a null URI, skips the network
                        // fetch and posts an empty result.
                        if (differsFromLastHtml(item.getUri())) {
                            trackInfoItem = item;
                            MetadataCallback metadataCallback = new MetadataCallback(this, item);
                            MetadataTask metadataTask = new MetadataTask(metadataCallback);
                            this.loadTask = metadataTask;
                            metadataTask.execute(item.getUri());
                            return;
                        }
                        postTrackInfo(item, LoadResult.empty());
                        return;
                    }
                    trackInfoItem = item;
                    LoadCallback loadCallback = new LoadCallback(this, item);
                    if (item.isAsset()) {
                        AssetLoadTask assetLoadTask = new AssetLoadTask(loadCallback);
                        this.loadTask = assetLoadTask;
                        try {
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are joined to the playlist folder; for example, folder
                            // "radio" and URI "a.mp3" open "radio/a.mp3". With no folder, the URI
                            // is used as it is.
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            assetLoadTask.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.loadTask = null;
                            this.trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ErrorPostRunnable(this, item));
                            }
                        }
                    } else {
                        StreamLoadTask streamLoadTask = new StreamLoadTask(loadCallback);
                        this.loadTask = streamLoadTask;
                        streamLoadTask.execute(item.getUri());
                    }
                } else if (handler != null) {
                    handler.post(new NullItemPostRunnable(this));
                }
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed here. A manager status of EXPANDED re-expands the
     * playlist, SAVED reloads it with a max age of one day, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Radio165763_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    /**
     * Kept until onResume, when the list view can take it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    /**
     * Marks that a configuration change is retaining state; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys match those read in onCreate and onRestoreInstanceState. The dialog's scroll offset
     * is read only while track info is showing, so otherwise the saved state has no
     * TrackInfoScrollY entry.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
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

    /**
     * Binds the playback service unless it is already bound or requested, registers each of the
     * three receivers only if it is not yet registered, then refreshes the display.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!(this.serviceBound || this.bindRequested)) {
            this.bindRequested = true;
            Intent intent = new Intent("com.calteto.bladi.nouvelle.version.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
            bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        IntentFilter intentFilter;
        if (this.audioServiceReceiver == null) {
            intentFilter = new IntentFilter("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio165763$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            intentFilter = new IntentFilter("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio165763$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            intentFilter = new IntentFilter("com.calteto.bladi.nouvelle.version.Radio165763.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.calteto.bladi.nouvelle.version.Radio165763.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.calteto.bladi.nouvelle.version.Radio165763.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.calteto.bladi.nouvelle.version.Radio165763.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.calteto.bladi.nouvelle.version.Radio165763.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio165763$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        updateDisplay();
    }

    /**
     * Saves the playlist unless the manager is already saving or expanding. It then cancels the
     * cache sync task, unbinds the service, and unregisters every receiver registered in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio165763_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistState();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // Unbinding also when the bind was only requested matches the bindService call already
        // made in onStart or playTrack.
        if (this.serviceBound || this.bindRequested) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cleared view references are looked up again on next use, and a null trackTitle also
        // makes the next updateDisplay set the title from the service.
        this.trackTitle = null;
        this.seekBar = null;
        hideProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
