/*
 * Robolectric tests that drive AudioCacheService only through the intents and broadcasts a client
 * would use, and check the files on disk and the service's cache map. Each test starts the local
 * radio server in setUp, sends actions with send, blocks on a named broadcast with await, and
 * stops the server in tearDown. Broadcasts collect in received, and await consumes them one at a
 * time, so two broadcasts of the same action must each be awaited. Host.service fetches the
 * running service so a test can read or change its map directly.
 */
package com.calteto.bladi.nouvelle.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AudioCacheService driven by its intents, as a screen sends them, with FileDownloader, the cache
 * saver and loader behind it and the stand-in radio server as the web.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Action, broadcast and extra names all start with this prefix, e.g. PREFIX +
     * "AudioCache.action.DOWNLOAD".
     */
    private static final String PREFIX = "com.calteto.bladi.nouvelle.version.";
    /**
     * A short file on the local server that downloads completely, unlike a station stream.
     */
    private static final String FILE = "http://localhost:" + Host.PORT + "/files/jingle1.wav";

    private final List<Intent> received = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.startRadioServer();
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"DOWNLOADED", "ERROR", "DELETED", "SAVED", "LOADED"}) {
            filter.addAction(PREFIX + "AudioCache.broadcast." + action);
        }
        // The filter must list CATEGORY_DEFAULT, because an intent filter matches only when it
        // contains every category the broadcast carries.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every matching broadcast is kept in arrival order until await removes it.
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        Host.stopRadioServer();
    }

    private void send(String action, String extra, String value) {
        // The intent names AudioCacheService explicitly, so it reaches the service whatever the
        // action. The value goes under PREFIX + "extra." + extra.
        Intent intent = new Intent(PREFIX + "AudioCache.action." + action, null, app, AudioCacheService.class);
        intent.putExtra(PREFIX + "extra." + extra, value);
        app.startService(intent);
    }

    /** Settles until the service has broadcast the action, and returns that broadcast. */
    private Intent await(String action) {
        String full = PREFIX + "AudioCache.broadcast." + action;
        // The result of settleUntil is not checked here; the loop below decides. If nothing
        // arrived, the AssertionError lists the broadcasts that did.
        Host.settleUntil(() -> received.stream().anyMatch(i -> full.equals(i.getAction())), 20000);
        for (Intent intent : received) {
            if (full.equals(intent.getAction())) {
                // Removing inside the for-each is fine only because the method returns at once. It
                // takes the first match, so an older unconsumed broadcast of the same action is
                // returned before a newer one.
                received.remove(intent);
                return intent;
            }
        }
        throw new AssertionError("no " + action + " broadcast; got " + received);
    }

    private String download(String uri) {
        send("DOWNLOAD", "FROM_URI", uri);
        Intent done = await("DOWNLOADED");
        // The echoed source URI makes sure the broadcast belongs to this download and not to
        // another.
        assertEquals(uri, done.getStringExtra(PREFIX + "extra.FROM_URI"));
        return done.getStringExtra(PREFIX + "extra.TO_PATH");
    }

    @Test
    public void downloadKeepsTheFileAndTheMapSurvivesSaveAndLoad() {
        // A cache file not written yet loads as an empty map.
        send("LOAD_CACHE", "FILENAME", "Radio165757_cache.dat");
        await("LOADED");
        AudioCacheService service = Host.service(AudioCacheService.class);
        assertFalse(service.contains(FILE));

        String path = download(FILE);
        File file = new File(path);
        assertTrue(file.length() > 44);
        // The download is written straight into the service's cache directory, at the path the map
        // records.
        assertEquals(new File(service.getCacheDirectory()), file.getParentFile());
        assertEquals(path, service.getFilePath(FILE));
        assertTrue(service.isCached(FILE));

        send("SAVE_CACHE", "FILENAME", "Radio165757_cache.dat");
        await("SAVED");
        // Clearing the flag in memory after the save proves that the following load restores it
        // from the file.
        service.setCached(FILE, false);
        send("LOAD_CACHE", "FILENAME", "Radio165757_cache.dat");
        await("LOADED");
        assertTrue(service.isCached(FILE));
        assertEquals(path, service.getFilePath(FILE));
    }

    @Test
    public void aMissingFileOrARefusedContentTypeEndsInAnErrorNamingTheUri() {
        String missing = "http://localhost:" + Host.PORT + "/files/none.wav";
        // The status page is text/html, which the cache refuses.
        String page = "http://localhost:" + Host.PORT + "/7.html";
        AudioCacheService service = Host.service(AudioCacheService.class);
        for (String uri : new String[] {missing, page}) {
            send("DOWNLOAD", "FROM_URI", uri);
            Intent error = await("ERROR");
            // An ERROR broadcast names the URI under extra.FILE, not under extra.FROM_URI as the
            // other broadcasts do.
            assertEquals(uri, error.getStringExtra(PREFIX + "extra.FILE"));
            assertNotNull(error.getStringExtra(PREFIX + "extra.ERROR_MESSAGE"));
            assertEquals(CacheState.ERROR, service.getStatus(uri));
            // getFilePath still returns a path for a failed URI, and no partial file may remain
            // there.
            assertFalse(new File(service.getFilePath(uri)).exists());
        }
    }

    @Test
    public void cancelStopsTheRunningDownloadOnlyAndLeavesNoFile() {
        // A station's stream never ends, so the download is still running when the cancel comes;
        // a file is queued behind it.
        String stream = "http://localhost:" + Host.PORT + "/station1";
        AudioCacheService service = Host.service(AudioCacheService.class);
        send("DOWNLOAD", "FROM_URI", stream);
        send("DOWNLOAD", "FROM_URI", FILE);
        // Waiting first for DOWNLOADING and then for bytes on disk ensures the cancel hits a
        // transfer in progress.
        assertTrue(Host.settleUntil(() -> service.getStatus(stream) == CacheState.DOWNLOADING, 20000));
        String path = service.getFilePath(stream);
        assertTrue(Host.settleUntil(() -> new File(path).length() > 0, 20000));

        // cancelDownload is called on the service object, not sent as an intent.
        service.cancelDownload(stream);
        assertTrue(Host.settleUntil(() -> service.getStatus(stream) == CacheState.CANCELLED
                && !new File(path).exists(), 20000));
        // After a further settle the status must still be CANCELLED, so nothing that runs later
        // may overwrite it.
        Host.settle();
        assertEquals(CacheState.CANCELLED, service.getStatus(stream));
        assertFalse(service.isCached(stream));
        // The queued file still downloads. Had the stream also broadcast DOWNLOADED, await would
        // return that broadcast first and this check would fail.
        assertEquals(FILE, await("DOWNLOADED").getStringExtra(PREFIX + "extra.FROM_URI"));
        assertTrue(service.isCached(FILE));
    }

    @Test
    public void deleteRemovesTheCachedFile() {
        String path = download(FILE);
        send("DELETE", "FROM_URI", FILE);
        Intent deleted = await("DELETED");
        assertEquals(FILE, deleted.getStringExtra(PREFIX + "extra.FROM_URI"));
        // DELETED reports the same path that the download returned.
        assertEquals(path, deleted.getStringExtra(PREFIX + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(Host.service(AudioCacheService.class).isCached(FILE));
    }
}
