package com.calteto.bladi.nouvelle.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The playlist managers driven as the screens drive them: intents to the manager service, and the
 * broadcasts it sends back. Each test uses another manager, as their code differs in pairs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String PACKAGE = "com.calteto.bladi.nouvelle.version.";
    private static final String EXTRA = PACKAGE + "PlaylistManager.extra.";

    private Application app;
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Radio165757_PlaylistManager.setCurrentPlaylist(null);
        Radio165759_PlaylistManager.setCurrentPlaylist(null);
        Radio165761_PlaylistManager.setCurrentPlaylist(null);
        Radio165763_PlaylistManager.setCurrentPlaylist(null);
        Radio165765_PlaylistManager.setCurrentPlaylist(null);
        Radio165766_PlaylistManager.setCurrentPlaylist(null);
    }

    @After
    public void tearDown() {
        Host.stopRadioServer();
    }

    @Test
    public void loadOfASavedPlaylistMakesItTheCurrentOne() {
        listen("Radio165757");
        Playlist saved = new PlaylistExpander("Radio165757/radio_playlist_584245_554039_165757", "Radio 1")
                .withTracks(new String[] {"http://localhost:8765/station1", "http://localhost:8765/files/jingle1.wav"},
                        new String[] {"Live", "Jingle"}, new String[] {"The stream", "To download"},
                        new String[] {"stream", "file"})
                .setPosition(1)
                .build();
        Radio165757_PlaylistManager.setCurrentPlaylist(saved);
        start(Radio165757_PlaylistManager.class, "Radio165757", "SAVE", "Radio165757_playlist.json");
        await("Radio165757", "PLAYLIST_SAVED");
        Radio165757_PlaylistManager.setCurrentPlaylist(null);

        start(Radio165757_PlaylistManager.class, "Radio165757", "LOAD", "Radio165757_playlist.json");

        assertEquals("Radio165757_playlist.json", await("Radio165757", "PLAYLIST_LOADED").getStringExtra(EXTRA + "FILENAME"));
        Playlist loaded = Radio165757_PlaylistManager.getCurrentPlaylist();
        assertNotSame(saved, loaded);
        assertTrue(loaded.isSameAs(saved));
        assertTrue(loaded.matches((Object) saved));
        assertEquals(1, loaded.getCurrentIndex());
        AudioItem jingle = loaded.getItem(1);
        assertEquals("Jingle", jingle.getTitle());
        assertEquals("To download", jingle.getDescription());
        assertSame(PlayerType.FILE, jingle.getPlayerType());
        assertEquals(PlaylistStatus.FRESH, Radio165757_PlaylistManager.readStatus(app));
    }

    @Test
    public void loadOfAMissingFileReportsNotFound() {
        listen("Radio165759");

        start(Radio165759_PlaylistManager.class, "Radio165759", "LOAD", "Radio165759_playlist.json");

        Intent notLoaded = await("Radio165759", "PLAYLIST_NOT_LOADED");
        assertEquals("NOT_FOUND", notLoaded.getStringExtra(EXTRA + "STATUS"));
        assertNull(Radio165759_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void loadReportsAStaleFileAndABadOne() throws Exception {
        listen("Radio165761");
        Radio165761_PlaylistManager.setCurrentPlaylist(new PlaylistExpander("Radio165761/list", "Radio 5")
                .withTracks(new String[] {"http://localhost:8765/station5"}, new String[] {"Live"},
                        new String[] {"The stream"}, new String[] {"stream"})
                .build());
        start(Radio165761_PlaylistManager.class, "Radio165761", "SAVE", "Radio165761_playlist.json");
        await("Radio165761", "PLAYLIST_SAVED");
        File file = app.getFileStreamPath("Radio165761_playlist.json");
        // 25 hours old, against the default limit of one day.
        assertTrue(file.setLastModified(System.currentTimeMillis() - 90000000L));

        start(Radio165761_PlaylistManager.class, "Radio165761", "LOAD", "Radio165761_playlist.json");
        assertEquals("STALE", await("Radio165761", "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

        received.clear();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("{\"id\": \"Radio165761/list\", \"tracks\": [".getBytes("UTF-8"));
        }
        start(Radio165761_PlaylistManager.class, "Radio165761", "LOAD", "Radio165761_playlist.json");
        assertEquals("ERROR_LOADING", await("Radio165761", "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void expandPutsTheStreamsOfAPlsInItsPlaceThenSaves() throws Exception {
        Host.startRadioServer();
        listen("Radio165763");
        assertTrue(Playlist.isExpandable(app, R.array.Radio165763_track_types, R.array.Radio165763_track_files));
        // As the screen's expandPlaylist builds it: settings, no tracks.
        Radio165763_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app)
                .setPath("Radio165763/radio_playlist_584245_554039_165763")
                .setExpandPolicy(ExpandPolicy.AUTOMATIC)
                .setPlayOrder(PlayOrder.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF)
                .setOwner("com.calteto.bladi.nouvelle.version.Radio165763")
                .build());

        app.startService(expand("Radio165763", Radio165763_PlaylistManager.class, R.array.Radio165763_track_files,
                R.array.Radio165763_track_titles, R.array.Radio165763_track_descriptions, R.array.Radio165763_track_types,
                "Radio165763_playlist.json"));

        Intent expanded = await("Radio165763", "PLAYLIST_EXPANDED");
        assertEquals("Radio165763/radio_playlist_584245_554039_165763", expanded.getStringExtra(EXTRA + "PLAYLIST_ID"));
        Playlist playlist = Radio165763_PlaylistManager.getCurrentPlaylist();
        String[] files = app.getResources().getStringArray(R.array.Radio165763_track_files);
        assertEquals(3, playlist.size());
        assertEquals(files[0], playlist.getUri(0));
        // The .pls entry is replaced by the stream it lists, under the entry's title.
        assertEquals(files[1].replace(".pls", ""), playlist.getUri(1));
        assertSame(PlayerType.STREAM, playlist.getItem(1).getPlayerType());
        assertEquals(app.getResources().getStringArray(R.array.Radio165763_track_titles)[1], playlist.getItem(1).getTitle());
        assertEquals(files[2], playlist.getUri(2));
        assertEquals("Radio165763/radio_playlist_584245_554039_165763", playlist.getFolder());
        assertEquals("Radio165763_playlist.json", await("Radio165763", "PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(app.getFileStreamPath("Radio165763_playlist.json").isFile());

        // With the save flag but no file name, the expansion is not followed by a failed save.
        received.clear();
        app.startService(expand("Radio165763", Radio165763_PlaylistManager.class, R.array.Radio165763_track_files,
                R.array.Radio165763_track_titles, R.array.Radio165763_track_descriptions, R.array.Radio165763_track_types,
                null));
        await("Radio165763", "PLAYLIST_EXPANDED");
        Host.settle();
        assertNull(find("Radio165763", "ERROR"));
        assertSame(PlaylistStatus.EXPANDED, Radio165763_PlaylistManager.readStatus(app));
    }

    @Test
    public void expansionWhoseFetchFailsReportsErrorExpanding() throws Exception {
        listen("Radio165765");
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // This manager keeps the current playlist's tracks; the first is a playlist on a port
        // where nothing listens.
        List<AudioItem> tracks = new ArrayList<>();
        tracks.add(new AudioItem("http://localhost:" + deadPort + "/station1.pls", "Gone", "", PlayerType.PLAYLIST));
        Playlist before = new Playlist("Radio165765/radio_playlist_584245_554039_165765", "Radio 9", tracks);
        Radio165765_PlaylistManager.setCurrentPlaylist(before);

        app.startService(expand("Radio165765", Radio165765_PlaylistManager.class, R.array.Radio165765_track_files,
                R.array.Radio165765_track_titles, R.array.Radio165765_track_descriptions, R.array.Radio165765_track_types,
                "Radio165765_playlist.json"));

        Intent error = await("Radio165765", "ERROR");
        assertEquals("ERROR_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
        assertEquals("Radio165765/radio_playlist_584245_554039_165765", error.getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertNull(find("Radio165765", "PLAYLIST_EXPANDED"));
        assertSame(before, Radio165765_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void cancelStopsAnExpansion() throws Exception {
        Host.startRadioServer();
        listen("Radio165766");
        Playlist before = new PlaylistExpander(app).setPath("Radio165766/radio_playlist_584245_554039_165766").build();
        Radio165766_PlaylistManager.setCurrentPlaylist(before);

        // The cancel reaches the manager while the expansion is queued or running.
        app.startService(expand("Radio165766", Radio165766_PlaylistManager.class, R.array.Radio165766_track_files,
                R.array.Radio165766_track_titles, R.array.Radio165766_track_descriptions, R.array.Radio165766_track_types,
                "Radio165766_playlist.json"));
        app.startService(new Intent(action("Radio165766", "CANCEL"), null, app, Radio165766_PlaylistManager.class));

        assertEquals("CANCELLED_EXPANDING", await("Radio165766", "ERROR").getStringExtra(EXTRA + "STATUS"));
        Host.settle();
        assertNull(find("Radio165766", "PLAYLIST_EXPANDED"));
        assertNull(find("Radio165766", "PLAYLIST_SAVED"));
        assertSame(before, Radio165766_PlaylistManager.getCurrentPlaylist());

        // The manager stays cancelled: a later expansion ends at once, with a single error.
        received.clear();
        app.startService(expand("Radio165766", Radio165766_PlaylistManager.class, R.array.Radio165766_track_files,
                R.array.Radio165766_track_titles, R.array.Radio165766_track_descriptions, R.array.Radio165766_track_types,
                "Radio165766_playlist.json"));
        assertEquals("CANCELLED_EXPANDING", await("Radio165766", "ERROR").getStringExtra(EXTRA + "STATUS"));
        Host.settle();
        assertEquals(1, received.size());
        assertSame(PlaylistStatus.CANCELLED_EXPANDING, Radio165766_PlaylistManager.getStatus(app));
    }

    private static String action(String screen, String name) {
        return PACKAGE + screen + ".PlaylistManager.action." + name;
    }

    private static String broadcast(String screen, String name) {
        return PACKAGE + screen + ".PlaylistManager.broadcast." + name;
    }

    private void start(Class<?> manager, String screen, String name, String filename) {
        app.startService(new Intent(action(screen, name), null, app, manager)
                .putExtra(EXTRA + "FILENAME", filename));
    }

    /** The EXPAND intent of the screen's expandPlaylist: its four arrays, saving afterwards. */
    private Intent expand(String screen, Class<?> manager, int files, int titles, int descriptions, int types,
            String filename) {
        return new Intent(action(screen, "EXPAND"), null, app, manager)
                .putExtra(EXTRA + "FILES_RES_ID", files)
                .putExtra(EXTRA + "TITLES_RES_ID", titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", types)
                .putExtra(EXTRA + "FILENAME", filename)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /** Receives the manager's broadcasts, as the screen's PlaylistManagerReceiver does. */
    private void listen(String screen) {
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(broadcast(screen, name));
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private Intent find(String screen, String name) {
        for (Intent intent : received) {
            if (broadcast(screen, name).equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private Intent await(String screen, String name) {
        assertTrue("no " + name, Host.settleUntil(() -> find(screen, name) != null, 20000));
        Intent intent = find(screen, name);
        assertNotNull(intent);
        return intent;
    }
}
