/*
 * Collects a playlist's tracks and settings through chained setters, and build() then creates the
 * Playlist. During build, each PLAYLIST entry is fetched over HTTP and replaced, in place, by one
 * stream per URL found, and every other track is carried over unchanged. The state field moves
 * from PENDING to RUNNING, then FINISHED, FAILED or CANCELLED. cancel() only sets that field for
 * build to notice between tracks. build blocks on network reads, so it runs off the main thread.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a playlist. The screens use it at once, from a path and the four resource arrays; the
 * playlist managers run it on their worker thread from the current playlist, where build()
 * fetches every playlist entry (a .pls or .m3u URL) and puts the streams it lists in its place.
 * cancel() may come from the main thread while build() runs.
 */
public class PlaylistExpander {

    /**
     * id and name stay null with the Context constructor until setPath sets them.
     */
    private String id;
    private String name;
    private String owner;
    private String description;
    private String category;
    private String tags;
    private String image;
    private int flags;
    private ExpandPolicy expandPolicy;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private int position = -1;
    /**
     * Tracks in the order added. A PLAYLIST entry among them is replaced by its streams in build.
     */
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /**
     * Written from the main thread by cancel(), hence volatile.
     */
    private volatile TaskState state = TaskState.PENDING;

    /**
     * For a playlist built from a path and the resource arrays.
     */
    PlaylistExpander(Context context) {
    }

    /**
     * For a playlist expanded from the playlist with this id and name.
     */
    PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The path names the playlist and is its asset folder.
     */
    PlaylistExpander setPath(String path) {
        // id and name both take the path, so a playlist made this way shows its path as its name.
        id = path;
        name = path;
        return this;
    }

    /**
     * Adds one track for each entry of the four parallel string arrays.
     */
    PlaylistExpander setResources(Context context, int filesResId, int titlesResId, int descriptionsResId,
            int typesResId) {
        return withTracks(context.getResources().getStringArray(filesResId),
                context.getResources().getStringArray(titlesResId),
                context.getResources().getStringArray(descriptionsResId),
                context.getResources().getStringArray(typesResId));
    }

    /**
     * Adds one track for each entry of the four parallel arrays; a type is one word such as
     * "stream" or "playlist" (see PlayerType).
     */
    PlaylistExpander withTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // The loop runs over files, so the other three arrays must be at least as long, or
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < files.length; i++) {
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i],
                    PlayerType.of(types[i])));
        }
        return this;
    }

    /**
     * Adds the given tracks, e.g. those of the playlist being expanded.
     */
    PlaylistExpander withTracks(List<AudioItem> items) {
        // The same AudioItem objects are added, so the built playlist shares them with the source
        // list.
        tracks.addAll(items);
        return this;
    }

    PlaylistExpander setExpandPolicy(ExpandPolicy policy) {
        expandPolicy = policy;
        return this;
    }

    PlaylistExpander setPlayOrder(PlayOrder order) {
        playOrder = order;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /**
     * The current index of the built playlist; an index out of range leaves none current.
     */
    PlaylistExpander setPosition(int index) {
        position = index;
        return this;
    }

    PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    PlaylistExpander withDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistExpander withCategory(String category) {
        this.category = category;
        return this;
    }

    PlaylistExpander withTags(String tags) {
        this.tags = tags;
        return this;
    }

    PlaylistExpander withImage(String image) {
        this.image = image;
        return this;
    }

    PlaylistExpander withFlags(int flags) {
        this.flags = flags;
        return this;
    }

    /**
     * Makes the playlist, fetching each playlist entry over HTTP and putting the streams it lists
     * in its place. Returns null when a fetch fails or the expansion is cancelled.
     */
    Playlist build() {
        // A cancel before build starts skips all the work.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (AudioItem track : tracks) {
            // Cancel is checked once per track, so a fetch already in progress finishes before the
            // cancel is seen.
            if (state == TaskState.CANCELLED) {
                return null;
            }
            if (track.getPlayerType() == PlayerType.PLAYLIST) {
                try {
                    // An entry whose file lists no URLs adds nothing, so that entry disappears
                    // from the playlist.
                    items.addAll(fetchStreams(track));
                } catch (IOException e) {
                    e.printStackTrace();
                    // One failed fetch fails the whole build, and no partial playlist is returned.
                    state = TaskState.FAILED;
                    return null;
                }
            } else {
                items.add(track);
            }
        }
        // Example: [stream A, playlist P listing X and Y, asset B] becomes [A, X, Y, B], so B
        // moves from index 2 to 3.
        Playlist playlist = new Playlist(id, name, items);
        playlist.owner = owner;
        playlist.description = description;
        playlist.category = category;
        playlist.tags = tags;
        playlist.image = image;
        playlist.flags = flags;
        playlist.expandPolicy = expandPolicy;
        // The position is checked against the expanded items, not against the source tracks.
        if (playlist.isValidIndex(position)) {
            playlist.setCurrentIndex(position);
        }
        // The current index is set before the play order, so SHUFFLE puts that track first in its
        // order.
        playlist.setPlayOrder(playOrder);
        playlist.setRepeatMode(repeatMode);
        // A cancel arriving after the loop leaves the state CANCELLED, yet the playlist is still
        // returned.
        if (state == TaskState.RUNNING) {
            state = TaskState.FINISHED;
        }
        return playlist;
    }

    /**
     * Reads the .pls or .m3u file at the entry's URI and returns one stream for each URL it lists.
     * The streams are the entry's station, so they keep its title and description.
     */
    private List<AudioItem> fetchStreams(AudioItem entry) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(entry.getUri()).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 ends the build as a failure.
                throw new IOException(entry.getUri() + ": HTTP " + connection.getResponseCode());
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            // .pls: "[playlist]", then lines such as File1=url; .m3u: one url a line, and
            // comment lines starting with #.
            boolean pls = false;
            List<AudioItem> streams = new ArrayList<AudioItem>();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                String uri = null;
                // After a [playlist] header only FileN= lines give URLs. Keys such as Title1 or
                // NumberOfEntries are skipped.
                if (line.equalsIgnoreCase("[playlist]")) {
                    pls = true;
                } else if (pls) {
                    // Example: "File2 = x" gives "x". indexOf('=') > 0 requires a key before the
                    // equals sign.
                    if (line.toLowerCase(Locale.US).startsWith("file") && line.indexOf('=') > 0) {
                        uri = line.substring(line.indexOf('=') + 1).trim();
                    }
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    uri = line;
                }
                if (uri != null) {
                    // Example: an entry listing three URLs becomes three rows that all carry the
                    // entry's title.
                    streams.add(new AudioItem(uri, entry.getTitle(), entry.getDescription(), PlayerType.STREAM));
                }
            }
            return streams;
        } finally {
            // disconnect runs on success, on an HTTP error and on a read failure alike.
            connection.disconnect();
        }
    }

    void cancel() {
        // Only sets the flag. build stops at its next check, and an HTTP read in progress is not
        // interrupted.
        state = TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }
}
