/*
 * Lists a radio playlist and controls a bound player service through play, pause, stop, previous
 * and next buttons, shuffle and repeat toggles, sharing and a per-track context menu. onStart
 * binds the service and registers three receivers, which update the playlist, the service's
 * playlist and the control views; onStop saves, unbinds and unregisters them. The playlist is
 * either built from resource arrays at once or, when expandable, loaded and expanded by
 * Radio165765_PlaylistManager and delivered by broadcast. Track info is fetched by background
 * tasks started in onPrepareDialog, and dialog and list state survive recreation through the saved
 * bundle.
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

public class Radio165765 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Last text passed to setTrackTitle. It is kept even while the view is absent and is saved as
     * StatusText.
     */
    String statusText;
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
    private Radio165765$AudioServiceReceiver audioServiceReceiver;
    /**
     * Player service reached through audioServiceConnection. Most uses check it for null or go
     * through isPlayingThisPlaylist, which is false while it is null.
     */
    AudioService audioService;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection4(this);
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private Radio165765$PlaylistManagerReceiver playlistManagerReceiver;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Stays at -1 until onCreate resolves the theme through ActionBarHelper.
     */
    int themeId = -1;
    /**
     * Refresh menu item; null before the menu exists or when the refresh action has been removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made while refreshMenuItem was null. onCreateOptionsMenu honours
     * it, and the flag survives recreation.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh item in the options menu; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Whether the playlist goes through the manager's load, expand and save cycle rather than
     * being built straight from the resource arrays.
     */
    private boolean playlistExpandable;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in the next onResume.
     */
    private Parcelable listState;
    Playlist playlist;
    private PlayerType playerType = PlayerType.STREAM;
    private int displayRotation = -1;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    private Toast statusToast = null;
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Together with serviceBindRequested, this keeps bindService from being called again while a
     * bind is done or pending; onStop resets both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;
    private static boolean enabledFlag = true;
    /**
     * Feature switches for the ringtone, notification, alarm and share context entries. Each is
     * checked both when the menu is built and when an entry is handled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Controls the share action provider in the options menu; when false, the share item is
     * removed.
     */
    private boolean shareMenuEnabled = false;
    private Radio165765$SetRingtoneReceiver setRingtoneReceiver;
    boolean blinkVisible = false;
    /**
     * Created during construction on the main thread, where activities are built, so runnables
     * posted to it update the UI there.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Running track info load. It is cleared when its result is posted and cancelled in onDestroy.
     */
    LoadTask trackInfoTask;
    /**
     * Contents of the track info dialog, saved and restored with the instance state; a null or
     * empty field hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the track info dialog is meant to show; onPrepareDialog fills the dialog only
     * then.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the track info text, captured from the live view in onSaveInstanceState.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Item whose track info is being fetched. It is saved as GettingTrackInfo so a recreated
     * activity can tell that a fetch was under way.
     */
    AudioItem pendingTrackItem;
    CacheStore cacheStore;
    private SecondaryCacheSyncTask cacheSyncTask;
    boolean refreshPending;
    /**
     * Added to list positions to turn them into playlist indices.
     */
    private int listOffset;
    /**
     * URI that hasNewHtml compares against: stream metadata is fetched only for a different URI.
     * It is saved as LastBad7Html.
     */
    volatile String lastInfoHtml;
    /**
     * Drives the blinking time text while paused; started by startTimeBlink and stopped by
     * stopTimeBlink.
     */
    PeriodicTicker blinkTicker;
    /**
     * Posted on the time view one second after updateNowPlaying sees the service playing.
     */
    Runnable positionUpdater;

    /**
     * Both helpers are created once per activity and hold a reference to it.
     */
    public Radio165765()
    {
        blinkTicker = new PeriodicTicker(new BlinkRunnable3(this));
        positionUpdater = new ProgressUpdateRunnable3(this);
    }

    /**
     * Static, so the receiver classes can format SEEK_POSITION values; TimeFormatter does the
     * work.
     */
    static String formatPosition(int i)
    {
        return TimeFormatter.format(i);
    }

    /**
     * Builds the "listening to" text for one item. Non-empty artist, album and year are joined
     * with ", " in that order inside brackets, e.g. title "Song", artist "A", year "1999" gives
     * "Song (A, 1999)". The URI is appended when showsUri() is true. With an empty title the URI
     * alone is used, and with a null item an empty string, which is returned as it is. A non-empty
     * text is wrapped in R.string.listening_to.
     */
    private String formatTrackLabel(AudioItem audioitem)
    {
        String s;
        if(audioitem != null)
        {
            s = audioitem.getTitle();
            if(s != null && s.length() > 0)
            {
                String artist = audioitem.getArtist();
                String album = audioitem.getAlbum();
                String year = audioitem.getYear();
                boolean hasArtist;
                if(artist != null && artist.length() > 0)
                    hasArtist = true;
                else
                    hasArtist = false;
                boolean hasAlbum;
                if(album != null && album.length() > 0)
                    hasAlbum = true;
                else
                    hasAlbum = false;
                boolean hasYear;
                if(year != null && year.length() > 0)
                    hasYear = true;
                else
                    hasYear = false;
                // Worked case: title "Song", empty artist, album "B" and empty year give "Song
                // (B)". With no artist, album or year, no brackets are added.
                if(hasArtist || hasAlbum || hasYear)
                {
                    s = s + " (";
                    if(hasArtist)
                    {
                        s = s + artist;
                        if(hasAlbum)
                            s = s + ", " + album;
                        if(hasYear)
                            s = s + ", " + year;
                    } else
                    if(hasAlbum)
                    {
                        s = s + album;
                        if(hasYear)
                            s = s + ", " + year;
                    } else
                    if(hasYear)
                        s = s + year;
                    s = s + ")";
                }
                // The URI is appended only for items whose isWebLink() returns true.
                if(audioitem.isWebLink())
                {
                    if(s.length() > 0)
                        s = s + " ";
                    s = s + audioitem.getUri();
                }
            } else
            {
                // Untitled items fall back to their URI alone, with no brackets or link suffix.
                String uri = audioitem.getUri();
                if(uri != null && uri.length() > 0)
                    s = audioitem.getUri();
                else
                    s = "";
            }
        } else
        {
            s = "";
        }
        return s.length() > 0 ? getString(R.string.listening_to, new Object[] {
            s
        }) : "";
    }

    /**
     * index is a playlist index and type a ringtone type: 1, 2 or 4, the same values as
     * RingtoneManager's ringtone, notification and alarm types. Any other type makes
     * getRingtoneTypeName throw IllegalArgumentException on the toast paths. The actual work is
     * handed to SetRingtoneService.
     */
    private void setRingtoneFromItem(int index, int type)
    {
        // "mounted" is the external storage state in which shared storage can be read and written.
        if("mounted".equals(Environment.getExternalStorageState()))
        {
            if(playlist != null)
            {
                AudioItem audioitem = null;
                // An invalid index leaves audioitem null and ends in the
                // could_not_get_selected_item toast.
                if(playlist.isValidIndex(index))
                    audioitem = playlist.getItem(index);
                if(audioitem != null)
                {
                    // Live streams are refused with a toast naming the type. Plain ringtones are
                    // also refused on a device without a phone radio, as reported by hasPhone.
                    if(audioitem.getPlayerType().isStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                            getRingtoneTypeName(type)
                        }), Toast.LENGTH_LONG).show();
                    else
                    if(!hasPhone() && type == RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else
                    {
                        // Only stored, non-stream items get here. The item, the playlist folder
                        // and the type go to SetRingtoneService, whose result broadcasts reach
                        // SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                getRingtoneTypeName(type)
            }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist. maxAgeMillis is the maximum age in
     * milliseconds: 86,400,000 (24 h) normally, 0 when restoring with track info showing. The
     * answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.action.LOAD", null, this, Radio165765_PlaylistManager.class);
        intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", "Radio165765_playlist.json");
        intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
     * the scroll position saved by saveListPosition. The listview argument only gates the work;
     * positioning uses getListView(). If refreshPending is set and the service is bound, track 0
     * starts when the service is stopped, or paused on a different playlist, and the flag is
     * cleared whether or not playback starts.
     */
    private void refreshListAdapter(ListView listview)
    {
        if(listview != null)
        {
            if(getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio165765));
            else
            {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            SharedPreferences sharedpreferences = getPreferences(Context.MODE_PRIVATE);
            if(sharedpreferences != null)
            {
                // Defaults of 0 put the first row at the top when nothing was saved.
                int index = sharedpreferences.getInt("listIndex", 0);
                int top = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if(refreshPending && playlist != null && audioService != null)
            {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if(audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    playTrack(0);
                refreshPending = false;
            }
        }
    }

    /**
     * Clearing the task and the pending item first marks the fetch as finished before the runnable
     * updates the UI through the handler.
     */
    private void postTrackInfo(AudioItem audioitem, LoadResult trackmetadata)
    {
        trackInfoTask = null;
        pendingTrackItem = null;
        if(uiHandler != null)
            uiHandler.post(new PrepareTrackRunnable(this, audioitem, trackmetadata));
    }

    /**
     * Static entry for the receiver classes, which are separate classes and cannot call the
     * private refreshListAdapter.
     */
    static void refreshList(Radio165765 radio, ListView listview)
    {
        radio.refreshListAdapter(listview);
    }

    /**
     * Fills the track info fields from stream metadata. Metadata counts as absent when it is null
     * or is the very LoadResult.empty() instance. A song title goes two line separators below
     * the station title, e.g. "Station\n\nSong". A non-zero status reads as online.
     */
    static void applyTrackMetadata(Radio165765 radio, AudioItem audioitem, LoadResult trackmetadata)
    {
        if(trackmetadata != null && trackmetadata != LoadResult.empty())
        {
            String separator = System.getProperty("line.separator");
            if(trackmetadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = audioitem.getTitle() + separator + separator + trackmetadata.getSongTitle();
            else
                radio.trackInfoTitle = audioitem.getTitle();
            // With metadata present, this text holds the online or offline line, then lines for
            // current and unique listeners, peak listeners, maximum listeners and bitrate,
            // separated by line separators with none after the last.
            radio.trackInfoShoutcast = new StringBuilder()
                .append(trackmetadata.getStatus() != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline))
                .append(separator)
                .append(radio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(trackmetadata.getCurrentListeners()), Integer.valueOf(trackmetadata.getUniqueListeners())))
                .append(separator)
                .append(radio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(trackmetadata.getPeakListeners())))
                .append(separator)
                .append(radio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(trackmetadata.getMaxListeners())))
                .append(separator)
                .append(radio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(trackmetadata.getBitrate())))
                .toString();
        } else
        {
            radio.trackInfoTitle = audioitem.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on both paths, so the dialog hides those three
        // sections for stream items.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = audioitem.getDescription();
    }

    /**
     * Applies the order to both the activity's playlist and the service's playlist, which can be
     * different objects. It then stores the order's name under PLAYLIST_MODE in the AudioActivity
     * preferences with a synchronous commit.
     */
    private void setPlaylistMode(PlayOrder playlistmode, String message)
    {
        if(playlist != null)
            playlist.setPlayOrder(playlistmode);
        Playlist servicePlaylist;
        if(audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;
        if(servicePlaylist != null)
            servicePlaylist.setPlayOrder(playlistmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", Context.MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                editor.commit();
            }
        }
        // A null or empty message, as passed from the options menu, shows no toast.
        if(message != null && message.length() > 0)
            showStatusToast(message);
    }

    /**
     * Sets the mode on the service and on the playlist, and stores it under REPEAT_MODE next to
     * PLAYLIST_MODE.
     */
    private void setRepeatMode(RepeatMode repeatmode, String message)
    {
        if(audioService != null)
            audioService.setRepeatMode(repeatmode);
        if(playlist != null)
            playlist.setRepeatMode(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", Context.MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0)
            showStatusToast(message);
    }

    /**
     * Pause is visible only when playing is true and the service is playing this activity's
     * playlist; otherwise play is visible. Visibility 8 is GONE and 0 is VISIBLE. The buttons are
     * looked up lazily because onStop does not keep them.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause;
        if(playing && isPlayingThisPlaylist())
            showPause = true;
        else
            showPause = false;
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            if(showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
        {
            if(showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Constant switch returning false. timeDisplayEnabled and nowPlayingEnabled likewise return
     * true, and cacheEnabled returns false.
     */
    static boolean seekEnabled()
    {
        return false;
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * service gives for that URI.
     */
    static boolean isCached(Radio165765 radio, String uri)
    {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
            && new File(radio.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null URI counts as not new. Any other URI is new unless it equals lastInfoHtml.
     */
    private boolean hasNewHtml(String uri)
    {
        return uri != null && !uri.equals(lastInfoHtml);
    }

    /**
     * Precondition: the list adapter exists, because the item is read from it. The playlist is
     * pushed to the service with autoplay off, and the play action is started with the index.
     * Clearing trackTitleView makes the next updateNowPlaying rewrite the title, since that method
     * sets the title only while the view is null. Without a connection the service is also bound;
     * with one, the screen is updated at once.
     */
    private void playTrack(int i)
    {
        // The index is set on the playlist even when the item or the service turns out to be
        // missing.
        if(playlist != null)
            playlist.setCurrentIndex(i);
        AudioItem audioitem = (AudioItem)getListAdapter().getItem(i);
        if(audioitem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", i);
            startService(intent);
            trackTitleView = null;
            if(!serviceConnected)
            {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else
            {
                updateNowPlaying();
            }
        }
    }

    /**
     * Static entry to the private postTrackInfo for code outside this class.
     */
    static void deliverTrackInfo(Radio165765 radio, AudioItem audioitem, LoadResult trackmetadata)
    {
        radio.postTrackInfo(audioitem, trackmetadata);
    }

    /**
     * Brings the given playlist into line with the service and hands it over. When the service has
     * no playlist, the list is pushed as it is. When the service's list matches the activity's
     * playlist, only the playback state is copied before the push. When it does not match and is
     * not the same as the given list, nothing is pushed at all.
     */
    static void syncServicePlaylist(Radio165765 radio, Playlist playlist)
    {
        if(radio.audioService != null && playlist != null)
        {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if(servicePlaylist != null)
            {
                Playlist.reset();
                if(!servicePlaylist.matches(radio.playlist))
                {
                    if(!servicePlaylist.isSameAs(playlist))
                        return;
                    // Starts from the service's index. If that index is -1, or the item there is
                    // not the one the service is playing, the playing item is looked up in the new
                    // list, first with indexOf and then by URI. Example: indexOf finds no match
                    // but the item's URI sits at position 5, so the index becomes 5. An index left
                    // at -1 or out of range keeps the list's own current index.
                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), radio.audioService.getCurrentItem()))
                    {
                        AudioItem audioitem = radio.audioService.getCurrentItem();
                        if(audioitem != null)
                        {
                            index = playlist.indexOf(audioitem);
                            if(index == -1)
                                index = playlist.indexOfUri(audioitem.getUri());
                        } else
                        {
                            index = -1;
                        }
                    }
                    if(playlist.isValidIndex(index))
                        playlist.setCurrentIndex(index);
                }
                // Runs whenever the service has a playlist and the early return was not taken.
                playlist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refresh();
        }
    }

    static void showPlaying(Radio165765 radio, boolean playing)
    {
        radio.updatePlayPauseButtons(playing);
    }

    /**
     * One Toast instance is kept, and its text is replaced for each new message.
     */
    private void showStatusToast(String message)
    {
        if(message != null && message.length() > 0)
        {
            if(statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if(statusToast != null)
            {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    static boolean timeDisplayEnabled()
    {
        return true;
    }

    static boolean isNewHtml(Radio165765 radio, String uri)
    {
        return radio.hasNewHtml(uri);
    }

    /**
     * Maps the three RingtoneManager types to display names.
     */
    private String getRingtoneTypeName(int type)
    {
        String name;
        switch(type)
        {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Looked up lazily; if the view is missing, the call does nothing.
     */
    private void setTimeText(String text)
    {
        if(currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if(currentTimeView != null)
            currentTimeView.setText(text);
    }

    static boolean nowPlayingEnabled()
    {
        return true;
    }

    /**
     * Resets the saved scroll offset of the track info text and returns the new value, 0.
     */
    static int resetTrackInfoScroll(Radio165765 radio)
    {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * statusText is updated before the view lookup, so the text is saved even when the view does
     * not exist yet. The view is cached here and cleared by playTrack and onStop.
     */
    final void setTrackTitle(String text)
    {
        statusText = text;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(text);
    }

    static boolean cacheEnabled()
    {
        return false;
    }

    /**
     * Clears pendingTrackItem and returns the new value, null.
     */
    static AudioItem clearPendingTrackItem(Radio165765 radio)
    {
        radio.pendingTrackItem = null;
        return null;
    }

    static RepeatMode defaultRepeatMode()
    {
        return RepeatMode.OFF;
    }

    /**
     * Clears trackInfoTask and returns the new value, null.
     */
    static LoadTask clearTrackInfoTask(Radio165765 radio)
    {
        radio.trackInfoTask = null;
        return null;
    }

    /**
     * Builds a playlist from the path with automatic expansion, the current play order and repeat
     * off, and hands it to the manager as its current playlist. The EXPAND intent carries the
     * resource array ids for files, titles, descriptions and types, the JSON file name and a
     * request to save afterwards. The spinner is hidden by PlaylistManagerReceiver on
     * PLAYLIST_EXPANDED or on an ERROR_EXPANDING status. If the builder returns null, the old
     * playlist stays and the list is refreshed with it.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio165765_PlaylistManager.class);
        Playlist playlist1 = (new PlaylistExpander(this)).setPath("Radio165765/radio_playlist_584245_554039_165765").setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if(playlist1 != null)
        {
            Radio165765_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILES_RES_ID", R.array.Radio165765_track_files);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio165765_track_titles);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio165765_track_descriptions);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio165765_track_types);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", "Radio165765_playlist.json");
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Precedence: the activity's playlist, then the service, then SEQUENTIAL when neither exists.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playlistmode = null;
        if(playlistmode == null)
        {
            if(playlist != null)
                playlistmode = playlist.getPlayOrder();
            else
            if(audioService != null)
                playlistmode = audioService.getPlayOrder();
            else
                playlistmode = PlayOrder.SEQUENTIAL;
        }
        return playlistmode;
    }

    /**
     * Stores the first visible row and the pixel top of its view, which is negative when the row
     * is partly scrolled off. For example, row 4 cut by 12 pixels stores listIndex 4 and listTop
     * -12. With a playlist, the playback state name and current index are stored too;
     * refreshListAdapter reads back only the two list values.
     */
    private void saveListPosition()
    {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top;
        if(view == null)
            top = 0;
        else
            top = view.getTop();
        SharedPreferences sharedpreferences = getPreferences(Context.MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if(playlist != null)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False when either side is missing; otherwise isSameAs decides.
     */
    final boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Acts only when both the ticker and the time view exist. The view is set visible after the
     * ticker stops, whatever state the blink left it in.
     */
    static void stopTimeBlink(Radio165765 radio)
    {
        if(radio.blinkTicker != null && radio.currentTimeView != null)
        {
            radio.blinkTicker.stop();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasPhone()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasPhone;
        if(telephonymanager == null || telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
            hasPhone = true;
        else
            hasPhone = false;
        return hasPhone;
    }

    /**
     * When the service has a track, the text is its now-playing text, unless that is empty or
     * equal to no_track, followed by the URI for web links. Otherwise the playlist's current item
     * is described by formatTrackLabel. If that still yields nothing, the share text names the
     * theme through ActionBarHelper. Example: now-playing "Song" on a web link gives the
     * listening_to text for Song, a space, then the URI.
     */
    private Intent createShareIntent()
    {
        String text = "";
        if(audioService != null && audioService.hasTrack())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, new Object[] {
                    nowPlaying
                });
            AudioItem audioitem = audioService.getCurrentItem();
            if(audioitem != null && audioitem.isWebLink())
            {
                if(text.length() > 0)
                    text = text + " ";
                text = text + audioitem.getUri();
            }
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1)
        {
            text = formatTrackLabel(playlist.getCurrentItem());
        }
        String shareText;
        if(text.length() == 0)
            shareText = getString(R.string.listening_to, new Object[] {
                ActionBarHelper.getThemeName(this, themeId)
            });
        else
            shareText = text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Static entry so the receivers can set the time text.
     */
    static void showTime(Radio165765 radio, String text)
    {
        radio.setTimeText(text);
    }

    /**
     * If the menu is not built yet, the request is only recorded in progressPending, and
     * onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
        {
            progressPending = true;
        }
    }

    /**
     * Looks up the seek bar lazily, because onStop clears it, then rewinds the bar and the time
     * text to 0:00.
     */
    static void resetPosition(Radio165765 radio)
    {
        if(radio.seekBar == null)
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        if(radio.seekBar != null)
            radio.seekBar.setProgress(0);
        radio.setTimeText("0:00");
    }

    /**
     * Clearing the action view brings back the plain refresh item. Clearing progressPending stops
     * onCreateOptionsMenu from showing the spinner later.
     */
    final void hideRefreshProgress()
    {
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Does nothing unless the service plays this activity's playlist. With a track, the title is
     * written only when trackTitleView is null, and the time shows the position, or 0:00 when the
     * position is -1. positionUpdater is scheduled a second later while playing. The buttons
     * follow isPlaying whether or not there is a track.
     */
    final void updateNowPlaying()
    {
        if(audioService != null && isPlayingThisPlaylist())
        {
            if(audioService.hasTrack())
            {
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int i = audioService.getPosition();
                if(i != -1)
                    setTimeText(TimeFormatter.format(i));
                else
                    setTimeText("0:00");
                if(audioService.isPlaying() && currentTimeView != null)
                    currentTimeView.postDelayed(positionUpdater, 1000L);
            } else
            {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The SAVE intent carries only the file name; the list itself is handed over as the manager's
     * current playlist just before the service starts.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.action.SAVE", null, this, Radio165765_PlaylistManager.class);
        intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", "Radio165765_playlist.json");
        Radio165765_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startTimeBlink(Radio165765 radio)
    {
        if(radio.blinkTicker != null)
            radio.blinkTicker.start();
    }

    /**
     * Static entry for starting the first track from outside this class.
     */
    static void playFirstTrack(Radio165765 radio)
    {
        radio.playTrack(0);
    }

    /**
     * Clears refreshPending and returns the new value, false.
     */
    static boolean clearRefreshPending(Radio165765 radio)
    {
        radio.refreshPending = false;
        return false;
    }

    /**
     * Clears cacheStore and returns the new value, null.
     */
    static CacheStore clearCacheStore(Radio165765 radio)
    {
        radio.cacheStore = null;
        return null;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * LifecycleHelper runs before the default handling, which may finish the activity.
     */
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id; a null view is ignored.
     */
    public void onClick(View view)
    {
        if(view != null)
        {
            int id = view.getId();
            if(id == R.id.play)
            {
                // The playlist is pushed to the service before the play action. The action carries
                // the current index, or 0 without a playlist, and player type 3.
                if(audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex;
                    if(playlist != null)
                        trackIndex = playlist.getCurrentIndex();
                    else
                        trackIndex = 0;
                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else
            if(id == R.id.pause)
            {
                if(audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            } else
            if(id == R.id.stop)
            {
                if(audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            } else
            if(id == R.id.prev)
            {
                // Previous and next go to the service only when it is playing this playlist.
                // Otherwise they move the local index and redraw the list, so the current row
                // changes without playback.
                if(isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else
                if(playlist != null)
                {
                    playlist.previous();
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if(baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(id == R.id.next)
            {
                if(isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else
                if(playlist != null)
                {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(id == R.id.indicator_shuffle_box)
            {
                // SEQUENTIAL switches to SHUFFLE; any other order switches back to SEQUENTIAL.
                if(getPlaylistMode() == PlayOrder.SEQUENTIAL)
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else
            if(id == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. Without a playlist
                // the mode reads as OFF, so a tap sets ONE_TRACK on the service alone.
                RepeatMode repeatmode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch(repeatmode)
                {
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
     * Item ids hold adapter positions and group ids select the action; listOffset is added back to
     * get the playlist index. Groups handled below return true even when a feature switch blocks
     * the action, and unknown groups go to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        int itemId = menuitem.getItemId();
        // An id of -1 carries no position, so the superclass handles it.
        if(itemId == -1)
            return super.onContextItemSelected(menuitem);
        int i = listOffset + itemId;
        switch(menuitem.getGroupId())
        {
        case 1:
            if(ringtoneEnabled)
                setRingtoneFromItem(i, RingtoneManager.TYPE_RINGTONE);
            break;

        case 2:
            if(notificationEnabled)
                setRingtoneFromItem(i, RingtoneManager.TYPE_NOTIFICATION);
            break;

        case 3:
            if(alarmEnabled)
                setRingtoneFromItem(i, RingtoneManager.TYPE_ALARM);
            break;

        case 4:
            // Shares the selected item's label, falling back to the theme name when the label is
            // empty.
            if(shareEnabled)
            {
                Intent intent = null;
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String label = formatTrackLabel(audioitem);
                        String shareText = label;
                        if(label.length() == 0)
                            shareText = getString(R.string.listening_to, new Object[] {
                                ActionBarHelper.getThemeName(this, themeId)
                            });
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    } else
                    {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if(intent != null)
                    startActivity(intent);
            }
            break;

        // Records the item and opens progress dialog 3; onPrepareDialog for that id starts the
        // fetch.
        case 6:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null)
                {
                    pendingTrackItem = audioitem;
                    showDialog(3);
                }
            }
            break;

        // Groups 11 and 12 download downloadable non-stream items. Group 11 passes true and group
        // 12 passes false, both as the last download argument and as the AUTOPLAY extra. A bound
        // cache service is called directly; otherwise AudioCacheService is started with the
        // DOWNLOAD action.
        case 11:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null && audioitem.isDownloadable() && !audioitem.getPlayerType().isStream())
                    if(audioCacheService != null)
                    {
                        audioCacheService.download(audioitem.getUri(), false, true);
                    } else
                    {
                        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", audioitem.getUri());
                        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", true);
                        startService(intent);
                    }
            }
            break;

        case 12:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null && audioitem.isDownloadable() && !audioitem.getPlayerType().isStream())
                    if(audioCacheService != null)
                    {
                        audioCacheService.download(audioitem.getUri(), false, false);
                    } else
                    {
                        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", audioitem.getUri());
                        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", false);
                        startService(intent);
                    }
            }
            break;

        // Cancelling needs the bound cache service; without it, nothing happens.
        case 13:
            if(playlist != null && audioCacheService != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null)
                    audioCacheService.cancelDownload(audioitem.getUri());
            }
            break;

        // Groups 14 and 15 both start the chosen track.
        case 14:
            playTrack(i);
            break;

        case 15:
            playTrack(i);
            break;

        // Pause here and stop in group 17 apply only to the track the service is currently on in
        // this playlist.
        case 16:
            if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
            {
                audioService.refresh();
                audioService.setAutoPlay(false);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;

        case 17:
            if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
            {
                audioService.refresh();
                audioService.setAutoPlay(false);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;

        // Resets progress. For the current track of the service's playlist, the service position
        // is also reset. On either path, the cached progress for the URI is set to 0 when the
        // cache service is bound, and the list is redrawn only if something changed.
        case 18:
            if(audioService != null && playlist != null)
            {
                boolean changed;
                if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    audioService.resetPosition();
                    if(audioCacheService != null)
                        audioCacheService.setProgress(playlist.getUri(i), 0);
                    changed = true;
                } else
                if(audioCacheService != null)
                {
                    audioCacheService.setProgress(playlist.getUri(i), 0);
                    changed = true;
                } else
                {
                    changed = false;
                }
                if(changed)
                {
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if(baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                }
            }
            break;

        // Deletes the cached file through the bound service, or otherwise by starting
        // AudioCacheService with the DELETE action.
        case 19:
            if(playlist != null)
            {
                AudioItem audioitem = playlist.getItem(i);
                if(audioitem != null)
                    if(audioCacheService != null)
                    {
                        audioCacheService.deleteCachedFile(audioitem.getUri());
                    } else
                    {
                        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", audioitem.getUri());
                        startService(intent);
                    }
            }
            break;

        default:
            return super.onContextItemSelected(menuitem);
        }
        return true;
    }

    /**
     * Inflates the radio controls into the stub, wires the buttons and applies the theme. It then
     * restores the saved UI state and either asks the manager for the playlist or builds the
     * playlist at once. setContentView must come before every findViewById, and themeId is
     * resolved before the action bar is styled.
     */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if(viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated layout keep its own id.
            viewstub.setInflatedId(View.NO_ID);
            View controls = viewstub.inflate();
            if(controls == null)
                viewstub.setVisibility(View.GONE);
            else
            {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if(titleView != null)
                    try
                    {
                        // A parse failure is caught and leaves the title's colour unchanged.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch(IllegalArgumentException illegalargumentexception) { }
            }
        }
        // Each button is looked up only if not already cached, then gets this activity as its
        // click listener.
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        if(stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if(stopButton != null)
            stopButton.setOnClickListener(this);
        if(themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null)
        {
            ActionBarHelper.setupActionBar(actionbar, false, themeHelper.getStyle(this, "classic"));
            ActionBarHelper.applyTheme(this, actionbar, themeId);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null)
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio165765_background_image);
        View frosting = findViewById(R.id.background_frosting);
        if(frosting != null)
            frosting.setBackgroundColor(0x7f333333);
        boolean restoringTrackInfo;
        // Restores what onSaveInstanceState wrote, including the title, which is shown at once.
        if(bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            boolean wasShowing = showingTrackInfo;
            lastInfoHtml = bundle.getString("LastBad7Html");
            pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // restoringTrackInfo is true when the track info dialog was showing or an info fetch
            // was in progress when the state was saved.
            restoringTrackInfo = pendingTrackItem != null ? true : wasShowing;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else
        {
            restoringTrackInfo = false;
        }
        // refreshPending starts false on each creation.
        refreshPending = false;
        // When the manager is idle, an expandable playlist is loaded from its saved JSON, while a
        // fixed one is built from the resource arrays and shown at once. When the manager is busy,
        // the result comes later by broadcast. In that case only a fresh start recomputes the
        // flags, and a running expansion shows the spinner.
        if(!Radio165765_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio165765_track_types, R.array.Radio165765_track_files);
            if(playlistExpandable)
            {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else
            {
                playlist = (new PlaylistExpander(this)).setPath("Radio165765/radio_playlist_584245_554039_165765")
                    .setResources(this, R.array.Radio165765_track_files, R.array.Radio165765_track_titles,
                        R.array.Radio165765_track_descriptions, R.array.Radio165765_track_types)
                    .setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlayOrder(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshListAdapter(listview);
            }
        } else
        {
            if(bundle == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio165765_track_types, R.array.Radio165765_track_files);
                needRefreshAction = playlistExpandable;
            }
            if(Radio165765_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        AppUtils.init(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Item ids carry the adapter position without listOffset; onContextItemSelected adds it back.
     * The ringtone entry uses the same hasPhone() test that setRingtoneFromItem applies.
     */
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = menuinfo.position + listOffset;
        // Entries are added only for a valid playlist index, and the track info entry only for a
        // non-null item.
        if(playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if(audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, menuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneEnabled && hasPhone())
                contextmenu.add(1, menuinfo.position, 0, R.string.audio_context_menu_ringtone);
            if(notificationEnabled)
                contextmenu.add(2, menuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            if(alarmEnabled)
                contextmenu.add(3, menuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if(shareEnabled)
                contextmenu.add(4, menuinfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Id 0 comes from DialogFactory. Id 3 is the indeterminate progress shown while track info
     * loads, and its cancel listener receives this activity. Id 2 is the track info dialog, whose
     * inflated view is kept in trackInfoView because onPrepareDialog and onSaveInstanceState read
     * from it.
     */
    protected Dialog onCreateDialog(int id)
    {
        switch(id)
        {
        default:
            return super.onCreateDialog(id);

        case 0: // '\0'
            return DialogFactory.create(this);

        case 3: // '\003'
            ProgressDialog progressdialog = new ProgressDialog(this);
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new CancelTaskListener(this));
            return progressdialog;

        case 2: // '\002'
            LayoutInflater layoutinflater = LayoutInflater.from(this);
            trackInfoView = layoutinflater.inflate(R.layout.audio_track_info, null);
            return (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickResetListener(this)).setOnCancelListener(new CancelFlagListener(this)).create();
        }
    }

    /**
     * The share provider gets the share intent as it stands when the menu is created. The refresh
     * item is kept only when needRefreshAction is set. refreshMenuItem is assigned before a
     * pending spinner is replayed, so showRefreshProgress can attach the spinner to it.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.radio_list_options_menu, menu);
        if(shareMenuEnabled)
        {
            MenuItem menuitem = menu.findItem(R.id.share);
            if(menuitem != null)
            {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
                if(shareactionprovider != null)
                {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    shareactionprovider.setShareIntent(createShareIntent());
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        if(needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressPending)
                showRefreshProgress();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info load, drops the references to the service and the pending item,
     * and clears the background image's drawables.
     */
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if(backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A negative index skips playback; the superclass is called either way.
     */
    protected void onListItemClick(ListView listview, View view, int position, long id)
    {
        int index = listOffset + position;
        if(index >= 0)
            playTrack(index);
        super.onListItemClick(listview, view, position, id);
    }

    /**
     * Shuffle entries report unhandled after changing the order, so ActionBarHelper and the
     * superclass still see them. Repeat entries count as handled only when a playlist exists.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean handled;
        switch(menuitem.getItemId())
        {
        case R.id.stop:
            if(audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            handled = true;
            break;

        case R.id.refresh:
            // The scroll position is saved first, so refreshListAdapter can restore it after the
            // expansion.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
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
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            } else
            {
                handled = false;
            }
            break;

        case R.id.repeat_mode_single:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            } else
            {
                handled = false;
            }
            break;

        case R.id.repeat_mode_all:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            } else
            {
                handled = false;
            }
            break;

        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

        default:
            handled = false;
            break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    /**
     * Saves the list position each time the activity leaves the foreground, and clears
     * retainingConfig.
     */
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Dialog 2 is filled from the track info fields; dialog 3 starts the fetch for
     * pendingTrackItem.
     */
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if(id == 2)
        {
            // Filled only while showingTrackInfo is set and the info view exists.
            if(showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(titleText != null)
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, divider and text are shown together when its field is
                // non-empty and hidden together otherwise. Album, year, stream status and
                // description below follow the same pattern.
                if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if(artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if(artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if(yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if(yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if(shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if(shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if(descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // ScrollRunnable is posted to the scroll view's queue, so it runs after
                        // this method returns.
                        if(scrollview != null)
                            scrollview.post(new ScrollRunnable(this, scrollview));
                    }
                } else
                {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if(descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else
        if(id == 3)
        {
            AudioItem audioitem = pendingTrackItem;
            if(audioitem != null)
            {
                // For streams, metadata is fetched only when hasNewHtml reports the URI as new.
                // Otherwise the shared empty result is posted straight away, which
                // applyTrackMetadata treats as no metadata.
                if(audioitem.getPlayerType().isStream())
                {
                    if(hasNewHtml(audioitem.getUri()))
                    {
                        pendingTrackItem = audioitem;
                        TrackLoadListener trackloadlistener = new TrackLoadListener(this, audioitem);
                        MetadataTask metadatafetchtask = new MetadataTask(trackloadlistener);
                        trackInfoTask = metadatafetchtask;
                        metadatafetchtask.execute(new String[] {
                            audioitem.getUri()
                        });
                    } else
                    {
                        postTrackInfo(audioitem, LoadResult.empty());
                    }
                } else
                {
                    // Other items load through TrackInfoCallback2, either from the app's assets or
                    // through StreamLoadTask by URI.
                    pendingTrackItem = audioitem;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(this, audioitem);
                    if(audioitem.isAsset())
                    {
                        AssetLoadTask assetloadtask = new AssetLoadTask(callback);
                        trackInfoTask = assetloadtask;
                        try
                        {
                            String uri = audioitem.getUri();
                            // The asset path is prefixed with the playlist folder when that is
                            // non-empty; for example, folder "music" and URI "a.mp3" give
                            // "music/a.mp3". With no folder, the URI is used alone.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetloadtask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(path)
                            });
                        }
                        catch(IOException ioexception)
                        {
                            // An asset that cannot be opened clears the fetch state and posts
                            // ShowTrackInfoRunnable for the item.
                            ioexception.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if(uiHandler != null)
                                uiHandler.post(new ShowTrackInfoRunnable(this, audioitem));
                        }
                    } else
                    {
                        StreamLoadTask downloadtask = new StreamLoadTask(callback);
                        trackInfoTask = downloadtask;
                        downloadtask.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            } else
            if(uiHandler != null)
            {
                // Without a pending item, TrackInfoErrorRunnable2 is posted instead.
                uiHandler.post(new TrackInfoErrorRunnable2(this));
            }
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists act on restart. An EXPANDED status expands again, and a SAVED
     * status reloads the file with the one-day limit; other statuses do nothing.
     */
    protected void onRestart()
    {
        super.onRestart();
        if(playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus playliststatus = Radio165765_PlaylistManager.getStatus(this);
            if(playliststatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if(playliststatus == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    /**
     * Keeps the list state for onResume, which runs after this method.
     */
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    protected void onResume()
    {
        super.onResume();
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The scroll of the info text is read from the live view only while the dialog shows.
     * Otherwise no TrackInfoScrollY is written, and onCreate reads 0.
     */
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        // Written only during a fetch. In onCreate, its presence makes the playlist load with a
        // zero maximum age.
        if(pendingTrackItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        bundle.putString("LastBad7Html", lastInfoHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null)
            {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the service with a START intent and player type 3 unless a bind is done or pending. It
     * registers each receiver that onStop has released, then refreshes the now-playing display.
     */
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        if(!serviceConnected && !serviceBindRequested)
        {
            serviceBindRequested = true;
            Intent intent = new Intent("com.calteto.bladi.nouvelle.version.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if(audioServiceReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio165765$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter);
        }
        if(setRingtoneReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Radio165765$SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, intentfilter1);
        }
        if(playlistManagerReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio165765$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentfilter2);
        }
        // Updates the screen only if audioService is already set and playing this playlist.
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is busy saving or expanding it. It cancels
     * cache syncing, unbinds the service, unregisters the three receivers and forgets views that
     * are looked up again later.
     */
    protected void onStop()
    {
        super.onStop();
        if(playlistExpandable && !Radio165765_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding happens after a completed or pending connection, and both flags are reset so
        // the next onStart binds again.
        if(serviceConnected || serviceBindRequested)
        {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cleared so setTrackTitle and resetPosition look them up again; the receivers check
        // seekBar for null.
        trackTitleView = null;
        seekBar = null;
        // Removes any spinner and any pending spinner request, since the receivers that would hide
        // it are now unregistered.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    protected void onUserLeaveHint()
    {
    }

    /**
     * Background image loaded in onCreate; onDestroy removes its drawables and the reference.
     */
    private ImageView backgroundImage;
}
