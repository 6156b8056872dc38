/*
 * Plays the items of one handed-over playlist on a single MediaPlayer and keeps every screen told
 * of what happens. A screen calls setPlaylist and refresh, then sends started intents whose action
 * picks play, pause, stop, previous or next. Every change of state goes through setState, which
 * copies the state onto the playlist and broadcasts STATE_CHANGED with the player type. start also
 * broadcasts TRACK_CHANGED and the new now-playing text, then prepares the player asynchronously.
 * From there the player's callbacks carry on: onPrepared starts playback, onCompletion moves the
 * playlist cursor and starts the next item or stops, and onError stops and broadcasts ERROR.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * The one player of the app. Every screen binds it in onStart and drives it with started intents
 * (play, pause, stop, previous, next); starting it as well as binding keeps playback going after
 * the screen unbinds. It holds the playlist last handed to it and plays the current item's URI
 * with a MediaPlayer, and it reports each change through broadcasts tagged CATEGORY_DEFAULT that
 * the screens' AudioServiceReceivers listen to.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * These strings are private, so screens get them through the get...Action methods and their
     * intents match what onStartCommand compares.
     */
    private static final String ACTION_PLAY = "com.calteto.bladi.nouvelle.version.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.calteto.bladi.nouvelle.version.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.calteto.bladi.nouvelle.version.audio.action.STOP";
    private static final String ACTION_PREVIOUS = "com.calteto.bladi.nouvelle.version.audio.action.PREVIOUS";
    private static final String ACTION_NEXT = "com.calteto.bladi.nouvelle.version.audio.action.NEXT";
    private static final String EXTRA_TRACK_INDEX = "com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE";

    /**
     * Null until setPlaylist; while it is null or empty, play, previous and next do nothing and a
     * finished track stops playback.
     */
    private Playlist playlist;
    /**
     * The item being played, paused or last stopped; null until something is played. The
     * playlist's current index is kept on it whenever the service moves to another item.
     */
    private AudioItem currentItem;
    /**
     * Changed only through setState, so every change reaches the playlist and the STATE_CHANGED
     * broadcast.
     */
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * Passed on to the playlist, whose cursor moves by it; ONE_TRACK also replays a finished
     * track.
     */
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Set only by start and cleared by releasePlayer, so at most one MediaPlayer exists; it is
     * non-null whenever the state is Playing or Paused.
     */
    private MediaPlayer player;
    /**
     * Stands for an automatic start or resume. Every user command clears it first; nothing in the
     * app sets it.
     */
    private boolean autoPlay;
    /**
     * Whether the screen uses the audio cache; every screen that has the setting sends false.
     */
    private boolean playbackMode;
    /**
     * The PLAYER_TYPE extra of the last play request, sent back with every state change.
     */
    private int playerType;

    @Override
    public IBinder onBind(Intent intent) {
        // A screen may bind with its play intent; binding alone plays nothing.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches none of the branches below.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // A request without the extra keeps the player type of the previous request.
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            // A request without TRACK_INDEX passes -1, which play resolves to the playlist's
            // current index.
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null) {
                // The index is read before the cursor moves so that moveTo can tell whether
                // previous moved it at all.
                int index = playlist.getCurrentIndex();
                playlist.previous();
                moveTo(index);
            }
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null) {
                // Read before advance for the same reason: at the end of the list without repeat
                // the cursor stays put and nothing restarts.
                int index = playlist.getCurrentIndex();
                playlist.advance(AdvanceReason.MANUAL);
                moveTo(index);
            }
        }
        // Anything else, such as the START action, has nothing to do.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Frees the player when the service goes away; no STATE_CHANGED is sent from here.
        releasePlayer();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    /**
     * May be null, or empty.
     */
    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * The playing item stays as it is; play requests then resolve their TRACK_INDEX against this
     * playlist. Screens call refresh right after.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings the playlist just handed over in step with the player: it takes the service's repeat
     * mode, which moves its cursor, and its playback state, which its rows show.
     */
    public void refresh() {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
            playlist.setPlaybackState(state);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setPlaybackMode(boolean playbackMode) {
        this.playbackMode = playbackMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        // The mode is kept even with no playlist, so refresh can hand it to a playlist set later.
        this.repeatMode = repeatMode;
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    /**
     * The play order lives in the playlist; SEQUENTIAL without one.
     */
    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /**
     * Idle is stopped with nothing played yet.
     */
    public boolean isIdle() {
        // After a stop that follows playback, currentItem is still set, so the service is stopped
        // but not idle.
        return state == PlaybackState.Stopped && currentItem == null;
    }

    /**
     * Preparing, playing or paused.
     */
    public boolean isActive() {
        return state != PlaybackState.Stopped;
    }

    /**
     * True when the current item is read from the web rather than from the device.
     */
    public boolean isStreaming() {
        return currentItem != null && currentItem.isWebLink();
    }

    public boolean hasTrack() {
        return currentItem != null;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * The current item's title, else its URI; the no_track text when there is no item.
     */
    public String getNowPlayingText() {
        if (currentItem == null) {
            return getString(R.string.no_track);
        }
        String title = currentItem.getTitle();
        // An empty title counts as missing, so the URI is shown instead.
        return title != null && title.length() > 0 ? title : currentItem.getUri();
    }

    /**
     * In milliseconds; -1 while nothing is playing or paused.
     */
    public int getPosition() {
        // While the item is still Preparing, the player has no usable position and -1 is returned.
        if (player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused)) {
            return player.getCurrentPosition();
        }
        return -1;
    }

    /**
     * Stops playback of the current item, so it starts again from the beginning.
     */
    public void resetPosition() {
        stop();
    }

    /**
     * An index of -1 or out of range means the playlist's current index, else the first track.
     * A paused current item is resumed and a playing or preparing one left alone; any other item
     * is started from its beginning.
     */
    private void play(int index) {
        // An empty playlist has no index to fall back to, so the request is ignored.
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        if (!playlist.isValidIndex(index)) {
            // Example: with three items, current index 1 and a requested index of 5, item 1 plays;
            // if the current index is also out of range, item 0 plays.
            index = playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0;
        }
        AudioItem item = playlist.getItem(index);
        // player must be non-null: after a stop the same item has no player any more, so it goes
        // on to start and plays from the beginning.
        if (player != null && AudioItem.isSame(item, currentItem)) {
            // A Playing or Preparing player for the same item is left alone; only Paused is
            // resumed.
            if (state == PlaybackState.Paused) {
                player.start();
                setState(PlaybackState.Playing);
            }
            return;
        }
        start(index);
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            // Only a Playing player is paused; pausing while Preparing, Paused or Stopped does
            // nothing.
            player.pause();
            setState(PlaybackState.Paused);
            // The screens stop polling once paused, so they get the exact position.
            Intent intent = newBroadcast("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED");
            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", player.getCurrentPosition());
            sendBroadcast(intent);
        }
    }

    private void stop() {
        // The player is always released, but STATE_CHANGED is sent only when the state really
        // changes, so repeated stops broadcast once.
        releasePlayer();
        if (state != PlaybackState.Stopped) {
            setState(PlaybackState.Stopped);
        }
    }

    /**
     * Plays the track the playlist's cursor was moved to by previous or next; a cursor that stayed
     * put (an end of the list without repeat) leaves playback as it is.
     */
    private void moveTo(int oldIndex) {
        int index = playlist.getCurrentIndex();
        // Example: with repeat off and the cursor on the last item, index 4, next leaves it at 4
        // and playback goes on untouched.
        if (index != oldIndex && playlist.isValidIndex(index)) {
            start(index);
        }
    }

    /**
     * Prepares the item asynchronously; onPrepared starts it. Assets are opened from the
     * playlist's folder, as the screens open them; other items from their URI.
     */
    private void start(int index) {
        // The old player is released before the new one is made, so only one exists.
        releasePlayer();
        currentItem = playlist.getItem(index);
        // The cursor follows the item so that later previous, next and completion move on from it.
        playlist.setCurrentIndex(index);
        // Screens get Preparing before TRACK_CHANGED and the new text.
        setState(PlaybackState.Preparing);
        sendBroadcast(newBroadcast("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED"));
        Intent text = newBroadcast("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED");
        text.putExtra("com.calteto.bladi.nouvelle.version.extra.NOW_PLAYING_TEXT", getNowPlayingText());
        sendBroadcast(text);

        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (currentItem.isAsset()) {
                String path = currentItem.getUri();
                String folder = playlist.getFolder();
                if (folder != null && folder.length() > 0) {
                    // Example: folder "tracks" and URI "a.mp3" open the asset "tracks/a.mp3"; with
                    // no folder the URI is the asset path.
                    path = folder + '/' + path;
                }
                AssetFileDescriptor afd = getAssets().openFd(path);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor is closed once it has been handed to the player.
                afd.close();
            } else {
                player.setDataSource(currentItem.getUri());
            }
            // Returns at once; onPrepared or onError follows later.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A setup failure, such as a missing asset or a rejected URI, goes to fail, after
            // Preparing has already been broadcast.
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlaybackState.Playing);
    }

    /**
     * A finished track is played again under ONE_TRACK. Otherwise the cursor moves on as the play
     * order and repeat mode say, and playback stops after the last track unless all are repeated.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist == null) {
            stop();
            return;
        }
        // Read before advancing to detect a cursor that stayed put.
        int index = playlist.getCurrentIndex();
        if (repeatMode != RepeatMode.ONE_TRACK) {
            playlist.advance(AdvanceReason.MANUAL);
        }
        // Example: repeat OFF on the last of five items leaves the index at 4, so playback stops;
        // under ONE_TRACK or with all repeated, the same index starts again.
        if (repeatMode == RepeatMode.OFF && playlist.getCurrentIndex() == index) {
            stop();
        } else {
            start(playlist.getCurrentIndex());
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so the player does not then call onCompletion
        // as well.
        return true;
    }

    /**
     * Stopped is sent before the error, so the screens keep showing the message as the title.
     */
    private void fail() {
        stop();
        Intent intent = newBroadcast("com.calteto.bladi.nouvelle.version.broadcast.ERROR");
        // stop keeps currentItem, so the message still names the item that failed.
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.ERROR_MESSAGE",
                getString(R.string.unable_to_play, getNowPlayingText()));
        sendBroadcast(intent);
    }

    private void releasePlayer() {
        if (player != null) {
            // Cleared after release so that later calls see no player instead of a released one.
            player.release();
            player = null;
        }
    }

    /**
     * The playlist's rows follow the state as well.
     */
    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setPlaybackState(newState);
        }
        Intent intent = newBroadcast("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED");
        // The state travels as its enum name, so receivers can turn it back with valueOf.
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.STATE", newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        sendBroadcast(intent);
    }

    private Intent newBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
