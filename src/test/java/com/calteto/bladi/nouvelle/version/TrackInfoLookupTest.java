/*
 * Runs MetadataTask, StreamLoadTask and AssetLoadTask, each built with a Calls recorder, started
 * with execute and awaited by settling the host. MetadataTask must read the status of the server
 * behind a stream URL into a LoadResult. When that fails, it must report the URI and a code,
 * followed by the shared empty LoadResult. The two load tasks must report a TrackInfo built from
 * the MediaMetadataRetriever tags registered with Robolectric's shadow, or a single null when none
 * are found. tearDown stops the radio server and the extra page server, so no test leaves a port
 * bound.
 */
package com.calteto.bladi.nouvelle.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The track info lookups: a stream server's status page, and the tags of a file or an asset. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoLookupTest {

    /** What a LoadListener or an InfoCallback was told, in order. */
    static final class Calls implements LoadListener, InfoCallback {
        /**
         * Callbacks in arrival order, of mixed types: a LoadResult, a "uri code" string, a
         * TrackInfo or null.
         */
        final List<Object> calls = new ArrayList<>();

        @Override
        public void onLoaded(LoadResult result) {
            calls.add(result);
        }

        @Override
        public void onError(String uri, int code) {
            calls.add(uri + " " + code);
        }

        @Override
        public void onTrackInfo(TrackInfo info) {
            calls.add(info);
        }

        /** Runs the posted work until the task has called back, then returns the calls. */
        List<Object> await() {
            // settleUntil returning false means nothing called back within the limit, which fails
            // with "no callback".
            assertTrue("no callback", Host.settleUntil(() -> !calls.isEmpty(), 20000));
            // One more settle lets a callback posted right after the first one arrive, such as the
            // empty result that follows onError, before the list is read.
            Host.settle();
            return calls;
        }
    }

    /**
     * Only the second test sets this; it is null elsewhere, hence the check in tearDown.
     */
    private HttpServer page;

    @After
    public void tearDown() {
        Host.stopRadioServer();
        if (page != null) {
            page.stop(0);
        }
    }

    @Test
    public void metadataTaskReadsTheStatusPageOfTheStreamsServer() throws Exception {
        // A fresh stand-in: no listeners yet, and its first title, which holds a comma, on air.
        Host.stopRadioServer();
        Host.startRadioServer();
        // One listener on a stream, so the server has one open connection to report.
        try (Socket listener = new Socket("localhost", Host.PORT)) {
            OutputStream out = listener.getOutputStream();
            out.write("GET /station1 HTTP/1.0\r\nHost: localhost\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // read() returns only once the response has started, and the server adds the listener
            // before it sends headers, so the count is already 1 when the task asks.
            listener.getInputStream().read();

            Calls calls = new Calls();
            // Queried through station2, but the counts are server-wide, so the station1 listener
            // shows up here.
            new MetadataTask(calls).execute("http://localhost:" + Host.PORT + "/station2");
            assertEquals(1, calls.await().size());
            LoadResult result = (LoadResult) calls.calls.get(0);
            // One open connection from one loopback address gives current 1, peak 1 and unique 1.
            assertEquals(1, result.getCurrentListeners());
            assertEquals(1, result.getStatus());
            assertEquals(1, result.getPeakListeners());
            // 32 and 128 are the server's listener limit and its bitrate, 8000 * 16 / 1000.
            assertEquals(32, result.getMaxListeners());
            assertEquals(1, result.getUniqueListeners());
            assertEquals(128, result.getBitrate());
            // The title on air changes every 30 seconds from server start, and the restart above
            // puts the first title on air. Its own comma means this passes only if everything
            // after the sixth field is kept as the title.
            assertEquals("Morning Show - News, Weather and Traffic", result.getSongTitle());
        }
    }

    @Test
    public void metadataTaskReportsTheUriAndCodeThenAnEmptyResult() throws Exception {
        int closedPort;
        // Binding to port 0 and closing at once gives a port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String down = "http://localhost:" + closedPort + "/station1";
        Calls calls = new Calls();
        new MetadataTask(calls).execute(down);
        // The code expected for a port that nothing listens on is -1.
        assertEquals(down + " -1", calls.await().get(0));
        // assertSame requires the very instance LoadResult.empty() returns, not just an equal
        // empty result.
        assertSame(LoadResult.empty(), calls.calls.get(1));

        // A web server that is not a radio server: its /7.html is an ordinary page.
        page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path, /7.html included, gets the same 200 page with no comma-separated fields, so
        // the server answers but gives no status line; code -3 is expected for that.
        page.createContext("/", exchange -> {
            byte[] body = "<html><body>It works!</body></html>".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        String web = "http://localhost:" + page.getAddress().getPort() + "/live";
        calls = new Calls();
        new MetadataTask(calls).execute(web);
        assertEquals(web + " -3", calls.await().get(0));
        assertSame(LoadResult.empty(), calls.calls.get(1));
    }

    @Test
    public void streamLoadTaskGivesTheTagsOrNull() {
        String tagged = "http://localhost:" + Host.PORT + "/files/tagged.mp3";
        // The shadow answers from metadata registered for this exact URL, so nothing is fetched
        // and the file need not exist on the server.
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        Calls calls = new Calls();
        new StreamLoadTask(calls).execute(tagged);
        TrackInfo info = (TrackInfo) calls.await().get(0);
        assertEquals("Artist", info.getArtist());
        assertEquals("Album", info.getAlbum());
        // The year was not registered, and the test expects "" rather than null for it.
        assertEquals("", info.getYear());

        calls = new Calls();
        // No metadata is registered for this URL, so the task must report exactly one null.
        new StreamLoadTask(calls).execute("http://localhost:" + Host.PORT + "/files/plain.mp3");
        assertEquals(1, calls.await().size());
        assertNull(calls.calls.get(0));
    }

    @Test
    public void assetLoadTaskReadsTheTagsThroughTheDescriptor() throws Exception {
        // The 64 zero bytes only give the descriptor something to open; the tags come from the
        // shadow.
        File file = File.createTempFile("asset", ".mp3");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        // The descriptor covers bytes 16 to 47 of the file: start offset 16, length 32.
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 16, 32);
        // The shadow matches on descriptor, offset and length together, so this key must use the
        // same 16 and 32 the task reads from the AssetFileDescriptor, or no tags are found.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 16, 32);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1975");
        Calls calls = new Calls();
        new AssetLoadTask(calls).execute(afd);
        TrackInfo info = (TrackInfo) calls.await().get(0);
        assertEquals("Artist", info.getArtist());
        assertEquals("Album", info.getAlbum());
        assertEquals("1975", info.getYear());
    }
}
