package com.calteto.bladi.nouvelle.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioService as a screen drives it: bound through ServiceBinder, handed a playlist, commanded
 * with started intents, and watched through the broadcasts the screens' receivers listen to.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String BROADCAST = "com.calteto.bladi.nouvelle.version.broadcast.";
    private static final String EXTRA = "com.calteto.bladi.nouvelle.version.extra.";
    private static final String STATION = "http://localhost:" + Host.PORT + "/station";

    private final List<Intent> received = new ArrayList<>();
    private Application app;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATE_CHANGED", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED",
                "POSITION_CHANGED", "ERROR"}) {
            filter.addAction(BROADCAST + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        // Bound the way every screen binds it in onStart.
        Host.service(AudioService.class);
        Intent start = new Intent("com.calteto.bladi.nouvelle.version.audio.action.START", null, app, AudioService.class);
        start.putExtra(EXTRA + "PLAYER_TYPE", 3);
        app.bindService(start, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = (AudioService) ((ServiceBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Host.settle();

        List<AudioItem> items = new ArrayList<>();
        items.add(new AudioItem(STATION + "1", "Station one", null, PlayerType.STREAM));
        items.add(new AudioItem(STATION + "2", "Station two", null, PlayerType.STREAM));
        playlist = new Playlist("Radio165757/test", "Test", items);
    }

    /** What a screen's playTrack does: hand the playlist over, then send the play intent. */
    private void playTrack(int index) {
        playlist.setCurrentIndex(index);
        service.setPlaylist(playlist);
        service.refresh();
        service.setAutoPlay(false);
        Intent intent = new Intent(service.getPlayAction(), null, app, service.getClass());
        intent.putExtra(EXTRA + "TRACK_INDEX", index);
        app.startService(intent);
        Host.settle();
    }

    private void send(String action) {
        app.startService(new Intent(action, null, app, service.getClass()));
        Host.settle();
    }

    /** The actions received so far, STATE_CHANGED given as its state, and forgets them. */
    private List<String> take() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            String action = intent.getAction().substring(BROADCAST.length());
            actions.add("STATE_CHANGED".equals(action) ? intent.getStringExtra(EXTRA + "STATE") : action);
        }
        received.clear();
        return actions;
    }

    /** Lets the current track play to its end. */
    private void playToEnd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION_MS + 1000));
        Host.settle();
    }

    @Test
    public void playsTheChosenTrack() {
        assertSame(service, Host.service(AudioService.class));
        assertTrue(service.isIdle());
        assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());

        playTrack(1);

        assertEquals(PlaybackState.Playing, service.getState());
        assertSame(playlist.getItem(1), service.getCurrentItem());
        assertEquals("Station two", service.getNowPlayingText());
        assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
        assertEquals("Station two", received.get(2).getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
        assertEquals(Arrays.asList("Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "Playing"), take());
    }

    @Test
    public void pausedTrackResumesWherePaused() {
        playTrack(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        take();

        send(service.getPauseAction());
        int position = service.getPosition();
        assertTrue(position >= 5000);
        assertTrue(service.isPaused());
        assertEquals(position, received.get(1).getIntExtra(EXTRA + "SEEK_POSITION", -1));
        assertEquals(Arrays.asList("Paused", "POSITION_CHANGED"), take());

        // The play button sends the playlist's current index, which is the paused track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        playTrack(playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
        assertEquals(position, service.getPosition());
        assertEquals(Arrays.asList("Playing"), take());
    }

    @Test
    public void stopKeepsTheTrackButNotItsPosition() {
        playTrack(0);
        take();

        send(service.getStopAction());

        assertTrue(service.isStopped());
        assertFalse(service.isIdle());
        assertTrue(service.hasTrack());
        assertEquals(-1, service.getPosition());
        assertEquals(Arrays.asList("Stopped"), take());
    }

    /** A manual move goes on even under ONE_TRACK; only ALL_TRACKS wraps at the ends. */
    @Test
    public void nextAndPreviousAtTheEnds() {
        for (RepeatMode mode : RepeatMode.values()) {
            service.setRepeatMode(mode);
            int wrapped = mode == RepeatMode.ALL_TRACKS ? 1 : 0;

            playTrack(0);
            take();
            send(service.getPreviousAction());
            assertEquals(mode.name(), wrapped, playlist.getCurrentIndex());
            assertSame(mode.name(), playlist.getItem(wrapped), service.getCurrentItem());
            assertEquals(mode.name(), wrapped == 1 ? 4 : 0, take().size());

            playTrack(0);
            send(service.getNextAction());
            assertSame(mode.name(), playlist.getItem(1), service.getCurrentItem());
            assertTrue(mode.name(), service.isPlaying());
            take();
            send(service.getNextAction());
            assertEquals(mode.name(), 1 - wrapped, playlist.getCurrentIndex());
            assertSame(mode.name(), playlist.getItem(1 - wrapped), service.getCurrentItem());
            assertTrue(mode.name(), service.isPlaying());
            assertEquals(mode.name(), wrapped == 1 ? 4 : 0, take().size());
        }
    }

    @Test
    public void endOfTheLastTrack() {
        service.setRepeatMode(RepeatMode.OFF);
        playTrack(1);
        take();
        playToEnd();
        assertTrue(service.isStopped());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(Arrays.asList("Stopped"), take());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        playTrack(1);
        take();
        playToEnd();
        assertTrue(service.isPlaying());
        assertSame(playlist.getItem(1), service.getCurrentItem());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        take();
        playToEnd();
        assertTrue(service.isPlaying());
        assertEquals(0, playlist.getCurrentIndex());
        assertSame(playlist.getItem(0), service.getCurrentItem());
        assertEquals(Arrays.asList("Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "Playing"), take());
    }

    @Test
    public void failingSourceEndsStoppedWithAnError() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(STATION + "2"), new IOException("refused"));

        playTrack(1);

        assertTrue(service.isStopped());
        // Stopped comes first, so the screens keep the message as the title.
        assertEquals(app.getString(R.string.unable_to_play, "Station two"),
                received.get(received.size() - 1).getStringExtra(EXTRA + "ERROR_MESSAGE"));
        assertEquals(Arrays.asList("Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "Stopped", "ERROR"), take());
    }
}
