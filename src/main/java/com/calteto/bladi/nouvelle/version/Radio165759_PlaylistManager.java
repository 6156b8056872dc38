package com.calteto.bladi.nouvelle.version;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This service manages the "current playlist": it loads a playlist from a file, expands the current
 * playlist with the album information found in the resources, and saves the current playlist to a file.<br />
 * By subclassing {@code IntentService}, the requests are handled one at a time on a worker thread.<br />
 * The rest of the application controls the playlist manager through intents only. The status of the manager
 * can be read from the shared preferences file, while results and errors are communicated through broadcasts.<br />
 * Note that whenever a new playlist is loaded or expanded, it becomes the current playlist independently of any
 * component currently using the old playlist.
 */
public class Radio165759_PlaylistManager extends IntentService 
{	
	/**
	 * Contains the last playlist loaded or created.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Specifies a playlist file object used to load a playlist from storage or to save it.
	 */
	private volatile PlaylistStorage playlistFile;
	
	/**
	 * Specifies a playlist expander used to create a playlist from the current one
	 * and the album information stored in the resources.
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * Signals the cancellation of the current operation (loading or expanding, saving is never cancelled).
	 */
	private volatile boolean cancelled;
	
	/**
	 * Specifies the status of the playlist manager.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Returns a reference to the current playlist.
	 * @return a reference to the current playlist or {@code null} 
	 * if it is not loaded or an error has occurred.
	 */
	static Playlist getCurrentPlaylist()
	{
		// The playlist is a static field, so it outlives any one service instance and is shared by
		// every caller in the process. A successful load or expansion replaces it, and so does
		// setCurrentPlaylist().
		return currentPlaylist;
	}
	
	/**
	 * Creates the playlist manager service.
	 */
	public Radio165759_PlaylistManager() {
		// The name is given to the worker thread on which onHandleIntent() handles the queued
		// requests one at a time.
		super("Radio165759_PlaylistManager");
	}
	
	/**
	 * Loads a playlist from the file with the specified name.
	 * @param filename The name of the file to be loaded.
	 * @param maxAge The maximum age in milliseconds allowed for the playlist file
	 * (a value not greater than 0 disables the check).
	 * @return The playlist object loaded from the file.
	 * If the method fails to load the playlist, it returns {@code null}.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		// Create a local reference to return the playlist
		Playlist playlist = null;
		// Create the playlist file
		playlistFile = new PlaylistStorage();
		if (playlistFile == null)
			return playlist;
		
		// Expression to test if the playlist is too old
		boolean expired;
		// Quick note: if maxAge is not greater than 0, no expiration check takes place and any playlist will be ok
		try
		{			
			// The clock is read before load(), so time spent loading does not count towards the
			// file's age.
			long now = System.currentTimeMillis();
			// Open the playlist file
			playlistFile.load(Radio165759_PlaylistManager.this, filename);
			if (playlistFile.isFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
			// If the operation has been cancelled or has failed, discard it
			if (playlistFile.isCancelled() || playlistFile.isFailed())
				return playlist;
			// If the file is too old (or dated in the future), do not read it
			long age = now - playlistFile.timestamp;
			// Example with the default limit of 86400000 ms: a file written 25 hours earlier has
			// an age of 90000000 ms and is stale. A timestamp in the future gives a negative age
			// and is also stale. With maxAge of 0 or less, any age passes.
			expired = maxAge > 0L && (age < 0L || age > maxAge);
			if (expired)
			{
				// A stale file is not read, so null is returned and the caller broadcasts
				// PLAYLIST_NOT_LOADED carrying STALE.
				setStatus(PlaylistStatus.STALE);
			}
			else
			{
				playlist = playlistFile.getPlaylist(Radio165759_PlaylistManager.this);
				setStatus(PlaylistStatus.FRESH);
			}
		}
		catch(FileNotFoundException e)
		{	
			// This catch must stay above the IOException one, because FileNotFoundException is a
			// subclass of it.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch(IOException e)
		{	
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}
	
	/**
	 * Returns the current status of the playlist manager.
	 * @param context Context wrapper to be used for reading the status of the playlist manager.
	 * @return The current status of the playlist manager (or {@code UNKNOWN}
	 * if the status could not be read).
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		// Default status
		PlaylistStatus st = PlaylistStatus.UNKNOWN;
		// Try to get the shared preferences
		SharedPreferences pref = context.getSharedPreferences("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager", Context.MODE_PRIVATE);
		
		// If the preferences object is null or has no status, just return "unknown"
		if (pref == null || !pref.contains("STATUS"))
			return st;
		// Otherwise parse the status
		return PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	}
	
	/**
	 * Sets the current playlist that will be used by the application.
	 * Note that this method must be used carefully: in particular, 
	 * playlists loaded or expanded later override the reference assigned by this method.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) 
	{
		Radio165759_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	/**
	 * Saves the playlist to the specified file.
	 * @param playlist The playlist object to be written out.
	 * @param filename The name of the file to which the playlist is written.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// If the playlist reference is null, or the filename is null or empty, report an error
		if (playlist == null || filename == null || "".equals(filename))
		{
			// The filename may be null here, in which case broadcastError() leaves out the
			// FILENAME extra.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// Otherwise, create a new file storage object specific for playlists
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new PlaylistStorage(playlist);
		if (playlistFile == null)
			return;
		
		// Try to save the new playlist to file
		try
		{	
			// Write the playlist to the file
			playlistFile.save(Radio165759_PlaylistManager.this, filename);
			// Mark the playlist as saved
			setStatus(PlaylistStatus.SAVED);
			// Broadcast the intent
			Intent savedIntent = new Intent();
	        savedIntent.setAction("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        savedIntent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", filename);
	        sendBroadcast(savedIntent);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// Send out an intent that signals the error saving the playlist
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Sets the current status of the playlist manager and writes
	 * it to the shared preferences file.
	 * @param s The new status to be set.
	 */
	private void setStatus(PlaylistStatus s)
	{
		this.status = s;
		// This preferences name must match the one in readStatus(), or the static helpers will
		// only ever report UNKNOWN.
		SharedPreferences p = getSharedPreferences("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager", Context.MODE_PRIVATE);
		if (p == null)
			return;
		SharedPreferences.Editor ed = p.edit();
		if (ed == null)
			return;
		ed.putString("STATUS", s.name());
		// commit() writes synchronously, so the status is stored before any broadcast that follows
		// it.
		ed.commit();
	}
	
	/**
	 * Broadcasts an error which occurred during a task.
	 * @param filename The name of the file associated with the operation (may be {@code null}).
	 * @param playlistId The id of the playlist being expanded (may be {@code null} for other operations).
	 */
	private void broadcastError(String filename, String playlistId)
	{
		// Build the broadcast message
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so each caller sets the status before calling this
		// method.
		errorIntent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			errorIntent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", filename);
		// The playlist id extra is used to send back information to a caller
		if (playlistId != null)
			errorIntent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		// Broadcast the message to other interested components
		sendBroadcast(errorIntent);
	}
	
	/**
	 * Returns whether the playlist manager is expanding a playlist at the moment.
	 * @param context Context wrapper to be used for finding the status of the playlist manager.
	 * @return {@code true} if the manager is expanding a playlist.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		// The status is read from shared preferences, so any component can check it without
		// binding. It holds whatever was last committed; nothing here resets it when the service
		// stops.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns a value that informs whether the playlist manager is already loading or expanding a playlist.
	 * @param context Context wrapper to be used for finding the status of the playlist manager.
	 * @return {@code true} if either loading or expanding a playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.LOADING
			|| currentStatus == PlaylistStatus.EXPANDING;
	}

	
	/**
	 * Returns a value that informs whether the playlist manager is already saving or expanding a playlist.
	 * @param context Context wrapper to be used for finding the status of the playlist manager.
	 * @return {@code true} if either saving or expanding a playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.SAVING
			|| currentStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	/**
	 * This runs on the main thread while onHandleIntent() may still be busy on the worker thread,
	 * so it only flags the running tasks and does not wait for them.
	 */
	@Override
	public void onDestroy() 
	{
		// If the service is killed while saving the playlist,
		// just allow the operation to continue!
		 
		// Set the status of the ongoing file operation to cancelled
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending()))
		{
			// loadPlaylist() checks isCancelled() right after load() and discards the result.
			playlistFile.state = TaskState.CANCELLED;
		}

		// If the service is killed while expanding the playlist,
		// just ask the expander to stop the current transaction
		if (expander != null && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Requests arrive one at a time on the worker thread. A CANCEL would reach this method only
	 * after the request it was meant to stop, which is why it is acted on in onStartCommand().
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// Exit if the intent is null
		if (intent == null)
			return;
		
		final String action = intent.getAction();

		if ("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.action.LOAD".equals(action))
		{		
			// Record the status
			setStatus(PlaylistStatus.LOADING);
			// Extract extra intent values
			String filename = intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME");
			// Without the extra, the limit is 86400000 ms (24 × 60 × 60 × 1000), which is one day.
			long maxAge = intent.getLongExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);
			
			// If the filename is null or empty, return an error
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// Load the playlist from the disk
			Playlist newPlaylist = loadPlaylist(filename, maxAge);
			
			// If the task has been cancelled return a negative answer
			if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled()))
			{
				// A cancel that arrives after the file was read still discards the playlist, and
				// the current playlist keeps its previous value.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// Broadcast the result
			if (newPlaylist != null)
			{

				if (newPlaylist != null)
				{	
					Intent loaded = new Intent();
					loaded.setAction("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.PLAYLIST_LOADED");
					loaded.addCategory(Intent.CATEGORY_DEFAULT);
					// The current playlist is replaced only after cancellation has been ruled out.
					// A failed load leaves the old one in place.
					Radio165759_PlaylistManager.currentPlaylist = newPlaylist;
					loaded.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(loaded);
				}
			}
			else
			{
				Intent notLoaded = new Intent();
				notLoaded.setAction("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
				// Receivers use the status left by loadPlaylist() to tell a stale file from a
				// missing or unreadable one.
				notLoaded.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS", status.name());
				notLoaded.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(notLoaded);
			}
		}
		else if ("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.action.EXPAND".equals(action))
		{
			// Record the status
			setStatus(PlaylistStatus.EXPANDING);

			// Create a new playlist from the current one, by using a PlaylistExpander object
			final Playlist existingPlaylist = Radio165759_PlaylistManager.currentPlaylist;

			// If the current playlist is null there is nothing to be expanded
			if (existingPlaylist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			// The id is taken before expansion so that cancel and error broadcasts name the
			// playlist being expanded.
			final String id = existingPlaylist.getId();

			// Extract extra intent values
			boolean saveAfter; 
			// Each resource id extra is required. 0 is never a valid resource id, so a missing
			// extra makes getStringArray() below throw Resources.NotFoundException.
			int albumFilesId 		= intent.getIntExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILES_RES_ID", 0);
			int albumTitlesId 		= intent.getIntExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TITLES_RES_ID", 0);
			int albumDescriptionsId	= intent.getIntExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int albumTypesId 		= intent.getIntExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			String filename 		= intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME");
			// A null or empty filename turns saving off here.
			saveAfter 				= filename != null && !"".equals(filename) ? intent.getBooleanExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;

			// If the task has been cancelled return a negative answer
			Playlist newPlaylistObject;
			// This only sees a cancel received before expansion starts. One received during
			// build() is caught by the expander check further down.
			if (cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, existingPlaylist.getId());
				return;
			}
			else
			{
				// If the playlist is not null, expand it
				if (existingPlaylist != null)
				{
					final Resources res = getResources();
					if(res != null)
					{
						// Create the playlist expander
						expander = new PlaylistExpander(existingPlaylist.getId(), existingPlaylist.getName());
						if (expander != null)
						{	
							// Load the string arrays containing the album information from the resources
							String[] filenames 			= res.getStringArray(albumFilesId);
							String[] titles 			= res.getStringArray(albumTitlesId);
							String[] descriptions 		= res.getStringArray(albumDescriptionsId);
							String[] trackTypes 		= res.getStringArray(albumTypesId);
							// Build the new playlist from the current one
							newPlaylistObject = expander
									.withTracks(existingPlaylist.getTracks())
									.setPlayOrder(existingPlaylist.getPlayOrder())
									.setPosition(existingPlaylist.getCurrentIndex())
									.setRepeatMode(existingPlaylist.getRepeatMode())
									.withTracks(filenames, titles, descriptions, trackTypes)
									.build();
						}
						else
						{	newPlaylistObject = null;
						}
					}
					else
					{	newPlaylistObject = null;
					}
				}
				else
				{	newPlaylistObject = null;
				}
			}

			// If the task has been cancelled return a negative answer
			if (expander != null && expander.isCancelled())
			{
				// This is checked after build() because onStartCommand() or onDestroy() may cancel
				// the expander while it runs. The result is then dropped and the current playlist
				// kept.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
				return;
			}

			// If the new playlist object is not null, send an intent to update it
			if (newPlaylistObject != null)
			{

				// When saveAfter is set, savePlaylist() below replaces this status with SAVING and
				// then SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);

				if (newPlaylistObject != null)
				{
					Intent expanded = new Intent();
					expanded.setAction("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					expanded.addCategory(Intent.CATEGORY_DEFAULT);
					// The new playlist is stored before the broadcast, so receivers calling
					// getCurrentPlaylist() get it.
					Radio165759_PlaylistManager.currentPlaylist = newPlaylistObject;
					expanded.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.PLAYLIST_ID", newPlaylistObject.getId());
					sendBroadcast(expanded);
				}

				// If saving was requested along with the expansion, then write the playlist to disk
				// (broadcasts are handled by the savePlaylist() method)
				if (saveAfter)
					savePlaylist(newPlaylistObject, filename);
			}
			// Otherwise, send out a message informing of an error
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, id);
				return;
			}
		}
		else if ("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.action.SAVE".equals(action))
		{
			// Record the status
			setStatus(PlaylistStatus.SAVING);
			// Save the current playlist to disk
			savePlaylist(Radio165759_PlaylistManager.currentPlaylist, intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME"));
		}
		else if ("com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.action.CANCEL".equals(action))
		{
			// Cancellation is handled in onStartCommand()
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// CANCEL is acted on here because onStartCommand() runs on the main thread at once,
		// whereas onHandleIntent() would see it only after the current request ends.
		if (intent != null && "com.calteto.bladi.nouvelle.version.Radio165759.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			// Signal that the operation has been cancelled
			cancelled = true;
			// Set the status of the file to "cancelled"
			if (playlistFile != null)
				playlistFile.state = TaskState.CANCELLED;
			// Also if the playlist expander is active
			if (expander != null)
				expander.cancel();
			
			// Stopping the service makes onDestroy() flag any load or expansion still running.
			stopSelf();
		}
		// The superclass still queues the CANCEL intent, and onHandleIntent() does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
}
