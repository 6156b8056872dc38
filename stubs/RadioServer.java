/*
 * Stand-in radio server: NOT part of the app. It stands in for the SHOUTcast servers the real
 * stations run, which cannot be reached here, so the app, its start example and its tests have
 * something real to play, expand, download and query. One file, no dependencies:
 *
 *     java stubs/RadioServer.java [port]        (default port 8765, localhost only)
 *
 * GET /station1 ... /station5   an endless generated WAV stream (8 kHz, 16-bit mono PCM) until
 *                               the client leaves
 * GET /<station>.pls, .m3u      a playlist listing the station's stream, with absolute URLs built
 *                               from the Host header of the request
 * GET /7.html                   the SHOUTcast v1 status page
 *                               "current,status,peak,max,unique,bitrate,song title", computed from
 *                               the open stream connections and the title on air now
 * GET /files/<name>.wav         a small generated audio file for downloads, with Content-Length
 * anything else                 404
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

public class RadioServer {

    static final String[] STATIONS = {"station1", "station2", "station3", "station4", "station5"};
    static final String[] DOWNLOADS = {"jingle1", "jingle2", "jingle3"};
    /** The titles on air, one after another, each for TITLE_SECONDS. */
    static final String[] TITLES = {
        "Morning Show - News, Weather and Traffic",
        "Oud Taqsim in Maqam Hijaz",
        "Andalusian Suite, Part 2",
        "Listener Requests, Hour 1",
        "Evening Jazz",
    };
    static final int TITLE_SECONDS = 30;
    static final int SAMPLE_RATE = 8000;
    /** 16-bit mono PCM at SAMPLE_RATE. */
    static final int BITRATE_KBPS = SAMPLE_RATE * 16 / 1000;
    static final int MAX_LISTENERS = 32;

    final long startMillis = System.currentTimeMillis();
    /** Remote address of each open stream connection, once per connection. */
    final List<String> listeners = new ArrayList<>();
    int peak;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new RadioServer().start(port);
        System.out.println("RadioServer on http://localhost:" + port + "/ stations " + Arrays.toString(STATIONS));
    }

    void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (IOException clientLeft) {
                // A listener that goes away ends its stream.
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "localhost:" + exchange.getLocalAddress().getPort();
        }
        String name = path.startsWith("/") ? path.substring(1) : path;
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "GET only\n".getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("7.html")) {
            send(exchange, 200, "text/html", status().getBytes(StandardCharsets.UTF_8));
        } else if (isStation(name)) {
            stream(exchange);
        } else if (name.endsWith(".pls") && isStation(name.substring(0, name.length() - 4))) {
            String station = name.substring(0, name.length() - 4);
            String pls = "[playlist]\nNumberOfEntries=1\nFile1=http://" + host + "/" + station + "\n"
                    + "Title1=" + station + "\nLength1=-1\nVersion=2\n";
            send(exchange, 200, "audio/x-scpls", pls.getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".m3u") && isStation(name.substring(0, name.length() - 4))) {
            String station = name.substring(0, name.length() - 4);
            String m3u = "#EXTM3U\n#EXTINF:-1," + station + "\nhttp://" + host + "/" + station + "\n";
            send(exchange, 200, "audio/x-mpegurl", m3u.getBytes(StandardCharsets.UTF_8));
        } else if (name.startsWith("files/") && name.endsWith(".wav")
                && Arrays.asList(DOWNLOADS).contains(name.substring(6, name.length() - 4))) {
            int tone = 330 + 110 * Arrays.asList(DOWNLOADS).indexOf(name.substring(6, name.length() - 4));
            send(exchange, 200, "audio/wav", wavFile(tone, 2));
        } else {
            send(exchange, 404, "text/plain", ("no such thing: " + path + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    static boolean isStation(String name) {
        return Arrays.asList(STATIONS).contains(name);
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The SHOUTcast v1 status line: listeners now, server up (1), most listeners at once, the
     * listener limit, distinct listener addresses now, the bitrate in kbps, and the title on air.
     */
    synchronized String status() {
        int unique = new HashSet<>(listeners).size();
        String title = TITLES[(int) ((System.currentTimeMillis() - startMillis) / 1000 / TITLE_SECONDS % TITLES.length)];
        // The second field is always 1 here, whereas a SHOUTcast v1 server reports 0 there while
        // no source is feeding the stream.
        return "<html><body>" + listeners.size() + ",1," + peak + "," + MAX_LISTENERS + "," + unique + ","
                + BITRATE_KBPS + "," + title + "</body></html>";
    }

    /**
     * Sends a WAV header for an endless stream, then a tone in real time, a tenth of a second at
     * a time, until the client leaves. A full server turns a listener away with 503.
     */
    void stream(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        synchronized (this) {
            if (listeners.size() >= MAX_LISTENERS) {
                send(exchange, 503, "text/plain", "server full\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            listeners.add(address);
            peak = Math.max(peak, listeners.size());
        }
        try {
            // Only uncompressed WAV and an icy-br header are sent, whereas a SHOUTcast server
            // relays its source's MP3 or AAC data, sends further icy- headers such as icy-name,
            // and interleaves title metadata when a client asks for it with Icy-MetaData.
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE_KBPS));
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(wavHeader(0xFFFFFFF0));
            int tone = 220 + 55 * Arrays.asList(STATIONS).indexOf(exchange.getRequestURI().getPath().substring(1));
            long sample = 0;
            while (true) {
                byte[] chunk = new byte[SAMPLE_RATE / 10 * 2];
                for (int i = 0; i < chunk.length; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * tone * sample / SAMPLE_RATE));
                    chunk[i] = (byte) value;
                    chunk[i + 1] = (byte) (value >> 8);
                }
                out.write(chunk);
                out.flush();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } finally {
            synchronized (this) {
                listeners.remove(address);
            }
        }
    }

    /** A WAV file of the given length in seconds holding one tone. */
    static byte[] wavFile(int tone, int seconds) {
        int dataLength = SAMPLE_RATE * 2 * seconds;
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(wavHeader(dataLength));
        for (int sample = 0; sample < SAMPLE_RATE * seconds; sample++) {
            short value = (short) (8000 * Math.sin(2 * Math.PI * tone * sample / SAMPLE_RATE));
            file.write(value);
            file.write(value >> 8);
        }
        return file.toByteArray();
    }

    /** The 44-byte RIFF header of 16-bit mono PCM at SAMPLE_RATE with dataLength bytes of data. */
    static byte[] wavHeader(int dataLength) {
        byte[] header = new byte[44];
        put(header, 0, "RIFF");
        putInt(header, 4, dataLength + 36);
        put(header, 8, "WAVEfmt ");
        putInt(header, 16, 16);
        header[20] = 1;
        header[22] = 1;
        putInt(header, 24, SAMPLE_RATE);
        putInt(header, 28, SAMPLE_RATE * 2);
        header[32] = 2;
        header[34] = 16;
        put(header, 36, "data");
        putInt(header, 40, dataLength);
        return header;
    }

    static void put(byte[] bytes, int at, String text) {
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, bytes, at, text.length());
    }

    static void putInt(byte[] bytes, int at, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[at + i] = (byte) (value >> (8 * i));
        }
    }
}
