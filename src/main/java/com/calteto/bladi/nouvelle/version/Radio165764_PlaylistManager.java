/*
 * Runs playlist load, expand and save requests in the background and announces each outcome as a
 * broadcast, while writing every status change to shared preferences so other components can poll
 * it. The static currentPlaylist ties the actions together: a successful load or expand replaces
 * it, and expand and save read it, so one of those or setCurrentPlaylist must run before an expand
 * or save can succeed. Cancel requests bypass the work queue in onStartCommand, which flags
 * cancellation and cancels the live storage or expander objects that onHandleIntent checks after
 * each step. The static helpers at the end read only the persisted status.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * As an IntentService, each started intent is handled in turn on one worker thread through
 * onHandleIntent, while onStartCommand and onDestroy run on the main thread, which is why the
 * shared state fields are volatile.
 */
public class Radio165764_PlaylistManager extends IntentService {
    private static final String TAG = "Radio165764_PlaylistManager";
    private static final String basePackageName = "com.calteto.bladi.nouvelle.version";
    private static final String packageName = "com.calteto.bladi.nouvelle.version.Radio165764";

    /*
	 * Actions
	 */
    public static final String ACTION_LOAD   = packageName + ".PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = packageName + ".PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE   = packageName + ".PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = packageName + ".PlaylistManager.action.CANCEL";

	/*
	 * Broadcasts
	 */
    public static final String BROADCAST_ERROR = packageName + ".PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = packageName + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = packageName
            + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = packageName
            + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = packageName
            + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	/*
	 * Extras
	 */
    public static final String EXTRA_STATUS            = basePackageName + ".PlaylistManager.extra.STATUS";
    /**
     * Extras are keyed under basePackageName, while actions, broadcasts and the preferences file
     * name use the longer packageName, so senders must use these constants rather than rebuild the
     * strings.
     */
    public static final String EXTRA_FILENAME          = basePackageName + ".PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID       = basePackageName + ".PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID      = basePackageName + ".PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID     = basePackageName + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = basePackageName
            + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID  = basePackageName
            + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = basePackageName
            + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS    = basePackageName
            + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Set up keys for SharedPreferences persisted values
    public static final String PREF_PLAYLISTMANAGER_KEY = packageName + ".PlaylistManager";
    /**
     * Holds the name of a PlaylistStatus constant; readStatus turns it back into the enum with
     * valueOf.
     */
    public static final String PREF_STATUS_KEY = "STATUS";

    // The current Playlist
    private static Playlist currentPlaylist;

	/*
	 * State
	 */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by every load and save, so a cancel request always reaches the most recent storage
     * operation.
     */
    private volatile PlaylistStorage storage;
    /**
     * Set only by an expand request and kept afterwards, so the cancellation checks in later loads
     * of this same instance also see it.
     */
    private volatile PlaylistExpander expander;
	// Used to flag a request to cancel playlist management
    private volatile boolean cancelled;

    /*
     * Default constructor. Calls the super() constructor. Must be empty.
     */
    public Radio165764_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    /**
     * Replaces the current playlist with a new one. Apply this method with
     * caution, as the current playlist is maintained by PlaylistManager for use
     * by other parts of the system.
     * 
     * @param playlist
     *            The new playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Lets a caller supply the playlist that a later expand or save request will work on,
        // without loading one from a file first.
        currentPlaylist = playlist;
    }

    /**
     * Loads the playlist from file storage. Returns null if it could not be
     * loaded or is stale.
     * 
     * @param maxAge
     *            Max number of milliseconds the stored data may be old to
     *            qualify as fresh. If exceeded, the status becomes STALE. If
     *            not positive, no age limit applies.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist retPlaylist = null;
        long age = 0L;
        // The field is set before load runs so that onStartCommand can mark this very load as
        // cancelled while it is in progress.
        storage = new PlaylistStorage();

        if (storage != null) {

            long currentTime = 0L;

            try {
                // The time is read before loading, so the age is measured against the moment the
                // request started, not counting time spent reading the file.
                currentTime = System.currentTimeMillis();
                storage.load(this, filename);

                // A cancelled load sets no status here and status remains LOADING; a failed one
                // sets ERROR_LOADING. Both return null.
                if (!storage.isCancelled() && !storage.isFailed()) {

                    // Derive the age of the Playlist
                    age = currentTime - storage.timestamp;

                    // With the default maxAge of 86,400,000 ms, a file stamped 90,000,000 ms ago
                    // gives STALE; a negative age, from a timestamp later than now, is also STALE;
                    // with maxAge 0 the same file gives FRESH.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist is only built from storage when it is fresh, so a stale
                        // file never reaches the caller.
                        retPlaylist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {

                // FileNotFoundException is caught ahead of IOException, as Java requires for a
                // subclass, so a missing file reports NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {

                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return retPlaylist;
    }

    /**
     * Keeps the in-memory status and the persisted copy in step; commit writes synchronously, so
     * once this returns another component calling readStatus sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {

        // Set the current state
        status = newStatus;
        // Set the current state in SharedPreferences
        SharedPreferences prefs = getSharedPreferences(PREF_PLAYLISTMANAGER_KEY,
                MODE_PRIVATE);

        // The null checks let setStatus return without persisting anything rather than throw.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(PREF_STATUS_KEY, newStatus.name());
                editor.commit();
            }

        }

    }

    /**
     * Sends the current status field, so callers must call setStatus before this for the broadcast
     * to carry the right error state.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastIntent);

    }

    private void savePlaylist(Playlist playlist, String filename) {

        // Both null and an empty name count as no file name.
        boolean fileNameEmpty = (filename == null || "".equals(filename));

        // Invalid input goes straight to ERROR_SAVING with an error broadcast and never touches
        // storage.
        if (playlist == null || fileNameEmpty) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Update the state
            setStatus(PlaylistStatus.SAVING);
            // Create a new storage instance
            storage = new PlaylistStorage(playlist);

            if (storage != null) {
                // Save the Playlist to storage
                try {
                    storage.save(this, filename);
                    // SAVED is recorded before the broadcast goes out, so a receiver calling
                    // readStatus already sees the finished state.
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast the fact that a Playlist was saved
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);

                } catch (IOException ex) {
                    // A write failure is reported both in status and as a BROADCAST_ERROR carrying
                    // the file name.
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }

            }

        }

    }

    /**
     * Returns UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if
     * the stored text names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus retStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREF_PLAYLISTMANAGER_KEY,
                MODE_PRIVATE);

        if (prefs != null) {

            if (prefs.contains(PREF_STATUS_KEY)) {
                retStatus = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS_KEY,
                        PlaylistStatus.UNKNOWN.name()));
            }

        }

        return retStatus;
    }

	/*
	 * Platform lifecycle overrides
	 */

    @Override
    public void onCreate() {
        // Let the superclass do whatever it needs to do
        super.onCreate();
    }

    /**
     * Cancels storage work only when status is not SAVING, so a save in progress is left to
     * finish; an expansion in progress is cancelled in any case.
     */
    @Override
    public void onDestroy() {

        // Cancel any pending operations
        // Don't cancel saving to maintain data integrity
        if (status != PlaylistStatus.SAVING && storage != null
                && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        // Let the superclass do whatever it needs to do
        super.onDestroy();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Shared by the load and expand branches; it stays null unless the branch produced a
        // playlist.
        Playlist tempPlaylist = null;

        // Check to see what's in the intent
        if (intent != null) {
            String action = intent.getAction();

            // Intents with any other action, or none, fall through every branch and change
            // nothing.
            if (ACTION_LOAD.equals(action)) {
                // Set the loading state
                setStatus(PlaylistStatus.LOADING);

                // Get some extras
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Default the maxAge to 1 day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);

                // Load the playlist
                if (filename == null || "".equals(filename)) {
                    // A missing or empty file name fails at once with ERROR_LOADING, without
                    // creating storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Try to load from storage
                    tempPlaylist = loadPlaylist(filename, maxAge);

                    // Checked after the load returns because a cancel from onStartCommand can
                    // arrive at any point during it; this overrides whatever status loadPlaylist
                    // set.
                    if (cancelled || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (tempPlaylist == null) {
                        // Broadcast the fact that no Playlist was loaded
                        Intent broadcastIntent = new Intent();
                        // Receivers tell stale, missing and failed files apart through the status
                        // extra.
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    } else {

                        if (tempPlaylist != null) {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist changes only when a playlist was actually returned,
                            // so a failed or stale load leaves the previous one in place.
                            currentPlaylist = tempPlaylist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }

                    }

                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Set the expanding state
                setStatus(PlaylistStatus.EXPANDING);
                boolean savePlaylist = false;
                // Expansion always starts from the static current playlist, never from a file;
                // with none set the request ends in ERROR_EXPANDING.
                Playlist sourcePlaylist = currentPlaylist;

                if (sourcePlaylist != null) {

                    // Pick up some extras
                    String playlistId = sourcePlaylist.getId();
                    // A missing extra yields 0, which matches no resource, so getStringArray below
                    // throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // Get the filename into which to save the expanded
                    // Playlist
                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Check the filename, and whether to save the file
                    if (filename != null && !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        // Saving after expansion needs both a non-empty file name and the flag set
                        // to true; otherwise the expanded playlist is only kept in memory.
                        savePlaylist = true;
                    }

                    // Add the tracks from resources
                    if (cancelled) {
                        // A cancel that arrived before the expander exists ends the request here,
                        // so no expander is created for it.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            expander = new PlaylistExpander(sourcePlaylist.getId(),
                                    sourcePlaylist.getName());

                            if (expander != null) {

                                // The four arrays are read as one parallel set, one entry per
                                // added track, and passed together to withTracks.
                                String[] arrFiles = resources.getStringArray(filesResId);
                                String[] arrTitles = resources.getStringArray(titlesResId);
                                String[] arrDescriptions = resources.getStringArray(descriptionsResId);
                                String[] arrTrackTypes = resources.getStringArray(trackTypesResId);

                                // The expander copies description, image, existing tracks and
                                // flags from the source playlist, then takes the resource tracks,
                                // and build returns the expanded playlist.
                                tempPlaylist = expander.withDescription(sourcePlaylist.getDescription())
                                        .withImage(sourcePlaylist.getImage())
                                        .withTracks(sourcePlaylist.getTracks())
                                        .withFlags(sourcePlaylist.getFlags())
                                        .withTracks(arrFiles, arrTitles, arrDescriptions, arrTrackTypes)
                                        .build();
                            }

                        }

                    }

                    // Checked after build, since onStartCommand or onDestroy may cancel the
                    // expander while it runs; cancellation wins over any result built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (tempPlaylist != null) {
                        // The Playlist is now expanded
                        setStatus(PlaylistStatus.EXPANDED);

                        if (tempPlaylist != null) {
                            // Broadcast the fact that a Playlist was expanded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Update the current Playlist
                            currentPlaylist = tempPlaylist;
                            // The id comes from the new playlist, which the expander was given
                            // from the source id.
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, tempPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Saving comes after the expanded broadcast, so status moves on from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (savePlaylist) {
                            // Save the Playlist
                            savePlaylist(tempPlaylist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    // Without a current playlist the error broadcast carries only the status, with
                    // no file name or playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Set the saving state
                setStatus(PlaylistStatus.SAVING);

                // Get the filename to which the Playlist should be saved
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Save the current Playlist
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing here
            }

        }

    }

    /**
     * Runs on the main thread as soon as startService is called, before the intent is queued, so a
     * cancel takes effect even while the worker is busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Cancel pending playlist operations
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Nothing in this class clears the flag, so for the rest of this service instance
            // later load and expand requests report cancellation.
            cancelled = true;

            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // stopSelf leads to onDestroy, which repeats the cancellation of any pending or
            // running storage and expander work.
            stopSelf();
        }

        // The cancel intent is still passed on and queued; onHandleIntent treats ACTION_CANCEL as
        // a no-op.
        return super.onStartCommand(intent, flags, startId);
    }

	/*
	 * Main class utility methods
	 */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Like the other helpers, this reads the persisted status, so it works from any component that
     * has a context.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a load or an expansion is in progress, as last written by setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus currentStatus = readStatus(wrapper);
        return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * True while a save or an expansion is in progress, as last written by setStatus.
     */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus currentStatus = readStatus(wrapper);
        return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
    }

}
