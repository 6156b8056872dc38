/*
 * Handles playlist requests in order on the IntentService worker thread. LOAD reads a stored
 * playlist and rejects it if too old. EXPAND combines the current playlist with tracks from
 * string-array resources and can save the result. SAVE writes the current playlist to a file. A
 * static field carries the playlist from step to step, so LOAD or setCurrentPlaylist must precede
 * EXPAND and SAVE. Status is kept in a volatile field and mirrored to private SharedPreferences
 * for the static queries, and every outcome is announced by a default-category broadcast.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 */
public class Radio165762_PlaylistManager extends IntentService {
	/**
	 * Private preferences file where setStatus keeps the latest status name under PREFS_STATUS for
	 * readStatus.
	 */
	private static final String PREFS_FILE_NAME = "com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";

    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String ACTION_BROADCAST_ERROR = "com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.broadcast.ERROR";

    /**
     * This base has no numbered class prefix, so both playlist managers use the same extra keys
     * even though their action names differ.
     */
    private static final String EXTRA_BASE = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS= EXTRA_BASE + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";

	// default maximum age of cached playlists: 24 hours
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60L * 60L * 24L;

    private static final String ACTION_LOAD_PLAYLIST = "com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST = "com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST = "com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL_LOADING_PLAYLISTS = "com.calteto.bladi.nouvelle.version.Radio165762.PlaylistManager.action.CANCEL";

    /**
     * One value per process, kept after the service is destroyed: successful LOAD and EXPAND
     * replace it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Kept in fields so main-thread callbacks (onStartCommand, onDestroy) can cancel the
     * worker-thread task; volatile makes each new task visible to them.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistStorage store;
	/**
	 * In-memory copy of the latest status for broadcastError and onDestroy; readStatus reads only
	 * the persisted copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// set when a cancel command arrives
	private volatile boolean cancelled;


    static void setCurrentPlaylist(Playlist playlist) {
        Radio165762_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return Radio165762_PlaylistManager.currentPlaylist;
    }


	/**
	 * Lets other components poll progress; returns UNKNOWN when nothing is stored, and valueOf
	 * maps back the enum names setStatus writes.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME,
				Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}


    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }


    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}


    /**
     * Returns {@code true} if this Playlist Manager is saving or expanding and
     * saving the playlist to storage.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
    }


    /**
     * Instantiates a new Playlist Manager {@link IntentService}.
     */
    public Radio165762_PlaylistManager() {
        super("Radio165762_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
		// A store in the middle of saving is not marked cancelled, so an ongoing write is left
		// alone; a pending or running load is.
		if ((status != PlaylistStatus.SAVING) && (store != null)) {
			if (store.isPending() || store.isRunning()) {
				store.state = TaskState.CANCELLED;
			}
		}
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

			// Every branch sets a starting status first, because broadcastError sends whatever
			// status is current.
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
	            final String filename = intent.getStringExtra(EXTRA_FILENAME);
	            // Without the extra the limit is 24 hours; 0 or less disables the age check in
	            // loadPlaylist.
	            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
	                    DEFAULT_MAX_AGE_MILLISECS);
	            if ((filename != null) && !"".equals(filename)) {
					Playlist p = loadPlaylist(filename, maxAgeMillis);
                    // Evaluated after loading: the cancel flag or a cancelled task overrides the
                    // status loadPlaylist set with CANCELLED_LOADING.
                    if (cancelled
                            || ((store != null) && store.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
	                    broadcastError(filename, null);
                    } else if (p != null) {
                        if (p != null) {
                            // broadcast a "PlaylistLoaded" intent
                            Intent i = new Intent();
                            i.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful load replaces the shared playlist; after a failure
                            // the previous one stays.
                            Radio165762_PlaylistManager.currentPlaylist = p;
                            i.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(i);
                        }
                    } else {
                        // broadcast a "PlaylistNotLoaded" Intent
                        Intent i = new Intent();
                        i.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever loadPlaylist last set, e.g. STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(i);
	                }
	            } else {
                    // A null or empty filename is never passed to storage and ends as
                    // ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
	                broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
	            // Uses what the last LOAD, EXPAND or setCurrentPlaylist left; if that is null the
	            // error carries neither filename nor id.
	            final Playlist p = Radio165762_PlaylistManager.currentPlaylist;
	            if (p != null) {
					final String playlistId = p.getId();
		            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,
		                    0);
		            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
		                    0);
		            final int descriptionsResId = intent.getIntExtra(
		                    EXTRA_DESCRIPTIONS_RES_ID, 0);
		            final int trackTypesResId = intent.getIntExtra(
		                    EXTRA_TRACK_TYPES_RES_ID, 0);
		            final String filename = intent.getStringExtra(EXTRA_FILENAME);
		            // A null or empty filename turns saving off.
		            final boolean save = ((filename != null) && !"".equals(filename) && intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist expandedPlaylist = null;
					// A cancel received before this request started ends it here, before any
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.getId());
						return;
		            } else if (p != null) {
		                Resources res = getResources();
		                if (res != null) {
		                    // Put in the field before building so a cancel during the build can
		                    // reach it.
		                    expander = new PlaylistExpander(p.getId(), p.getName());
		                    if (expander != null) {
		                        String[] files = res.getStringArray(filesResId);
		                        String[] titles = res.getStringArray(titlesResId);
		                        String[] desc = res.getStringArray(descriptionsResId);
		                        String[] types = res
											.getStringArray(trackTypesResId);
									// Copies the current playlist's tracks, category, description
									// and image, then hands the four resource arrays together to
									// the second withTracks.
									expandedPlaylist = expander
											.withTracks(p.getTracks())
		                                .withCategory(p.getCategory())
		                                .withDescription(p.getDescription())
											.withImage(p.getImage())
		                                .withTracks(files, titles, desc, types)
		                                .build();
		                    }
		                }
		            }
					// Cancellation takes precedence: a cancelled expander reports
					// CANCELLED_EXPANDING even if build produced a playlist.
					if ((expander != null) && expander.isCancelled()) {
		                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
		            } else if (expandedPlaylist != null) {
		                setStatus(PlaylistStatus.EXPANDED);
		                if (expandedPlaylist != null) {
		                    // broadcast a "PlaylistExpanded" intent
		                    Intent i = new Intent();
		                    i.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
		                    i.addCategory(Intent.CATEGORY_DEFAULT);
		                    Radio165762_PlaylistManager.currentPlaylist = expandedPlaylist;
		                    i.putExtra(EXTRA_PLAYLIST_ID,
												expandedPlaylist.getId());
		                    sendBroadcast(i);
		                }
		                // call saving operation if this is not a cancellation and
		                // the expanded playlist is not null
		                if (save) {
		                    // Saving follows the EXPANDED broadcast and moves the status on to
		                    // SAVED or ERROR_SAVING.
		                    savePlaylist(expandedPlaylist, filename);
		                }
		            } else {
		                setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
		            }
	            } else {
	                setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
	            }
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // savePlaylist sets SAVING again and checks the playlist and filename itself.
                setStatus(PlaylistStatus.SAVING);
	            final String filename = intent.getStringExtra(EXTRA_FILENAME);
	            savePlaylist(Radio165762_PlaylistManager.currentPlaylist, filename);
			} else if (ACTION_CANCEL_LOADING_PLAYLISTS.equals(action)) {
                // cancelling is handled in onStartCommand()
			}
		}
    }


	/**
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each request arrives, before it is queued, so a cancel takes
		// effect while earlier work is still running.
		if ((intent != null)
				&& ACTION_CANCEL_LOADING_PLAYLISTS.equals(intent.getAction())) {
			// The flag is never cleared here, so any later LOAD or EXPAND this instance handles
			// ends as cancelled.
			cancelled = true;
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * @param filename
	 * @param maxAgeMillis
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// A fresh storage object for each load, so cancel and onDestroy target the current task.
		store = new PlaylistStorage();
		if (store != null) {
			long now;
			try {
				// Time is taken before loading, so age counts from the start of the load.
				now = System.currentTimeMillis();
				store.load(this, filename);
				// A cancelled or failed load returns null; a cancel leaves the status unchanged,
				// a failure sets ERROR_LOADING.
				if (!(store.isCancelled() || store.isFailed())) {
					// Example: with the default 86,400,000 ms and a 25-hour-old timestamp, age is
					// 90,000,000, over the limit, so STALE and null; a negative age from a future
					// timestamp is STALE as well.
					long age = now - store.timestamp;
					if ((maxAgeMillis > 0L)
							&& ((age < 0L) || (age > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Only here is a playlist produced; on STALE, null returns and
						// onHandleIntent broadcasts PLAYLIST_NOT_LOADED with that status.
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Must precede the IOException catch since it is a subclass; a missing file gives
				// NOT_FOUND, not ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or null or empty filename bypasses storage and reaches ERROR_SAVING.
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Takes the field over from any load task; onDestroy will not cancel it while the
			// status is SAVING.
			store = new PlaylistStorage(playlist);
			if (store == null) {
				return;
			}
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// broadcast a "PlaylistSaved" intent
				Intent i = new Intent();
				i.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(i);
				// Success returns here so it never reaches the error status below; an IOException
				// falls through to it.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * @param newStatus
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// Updated before the preferences, so any broadcast built next carries the new status.
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(PREFS_STATUS, newStatus.name());
				// commit is synchronous, so readStatus in this process sees the value once this
				// returns.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(ACTION_BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers learn the failure kind from this status, so callers set it first; filename and
		// id are included only when non-null.
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(i);
	}

}
