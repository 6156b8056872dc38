/*
 * Converts a Playlist to a JSON object holding its metadata, its current index and a tracks array,
 * and parses that object back. Each instance does one job: the no-argument constructor is for
 * load, which fills playlist and timestamp, and the playlist constructor is for save. Both record
 * progress in state, going RUNNING then FINISHED, or FAILED with the error rethrown as an
 * IOException. Only load checks for cancellation.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a playlist as JSON in a file in the app's private files. A playlist manager
 * makes one per load or save; its state may be set to CANCELLED from the main thread while the
 * worker thread loads.
 */
public class PlaylistStorage {

    /**
     * Written from the main thread to cancel a load, hence volatile.
     */
    volatile TaskState state = TaskState.PENDING;
    /**
     * When the loaded file was last written, in milliseconds since the epoch.
     */
    long timestamp;
    /**
     * The playlist to save, or the one load read.
     */
    private Playlist playlist;

    /**
     * For loading.
     */
    PlaylistStorage() {
    }

    /**
     * For saving the given playlist.
     */
    PlaylistStorage(Playlist playlist) {
        // The playlist is held, not copied, so changes made to it before save are written.
        this.playlist = playlist;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isFailed() {
        return state == TaskState.FAILED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /**
     * Reads the file and parses it into a playlist. Throws FileNotFoundException when the file
     * does not exist and IOException when it cannot be read or is not a playlist. A cancel seen
     * after the read leaves the state CANCELLED and nothing parsed.
     */
    void load(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        try {
            FileInputStream in = context.openFileInput(filename);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            try {
                // The whole file is buffered in memory before parsing, reading up to 4096 bytes at
                // a time.
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    content.write(buffer, 0, count);
                }
            } finally {
                // The stream is closed even when a read throws. That IOException then reaches the
                // catch below and sets FAILED.
                in.close();
            }
            // The timestamp is taken even when the load is then cancelled. File.lastModified gives
            // 0 if the file has disappeared meanwhile.
            timestamp = context.getFileStreamPath(filename).lastModified();
            if (state == TaskState.CANCELLED) {
                return;
            }
            // Decoded as UTF-8, the encoding save writes.
            JSONObject json = new JSONObject(content.toString("UTF-8"));
            // getJSONArray throws when tracks is missing, so such a file fails. Every other field
            // is read with optString and becomes null when absent.
            JSONArray tracks = json.getJSONArray("tracks");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                String type = track.optString("type", null);
                AudioItem item = new AudioItem(track.optString("uri", null), track.optString("title", null),
                        track.optString("description", null), type != null ? PlayerType.valueOf(type) : null);
                item.artist = track.optString("artist", null);
                item.album = track.optString("album", null);
                item.year = track.optString("year", null);
                item.genre = track.optString("genre", null);
                item.tagTitle = track.optString("tagTitle", null);
                items.add(item);
            }
            playlist = new Playlist(json.optString("id", null), json.optString("name", null), items);
            playlist.owner = json.optString("owner", null);
            playlist.description = json.optString("description", null);
            playlist.category = json.optString("category", null);
            playlist.tags = json.optString("tags", null);
            playlist.image = json.optString("image", null);
            // flags defaults to 0 when absent, and currentIndex to -1, which means no current
            // track.
            playlist.flags = json.optInt("flags");
            String policy = json.optString("expandPolicy", null);
            playlist.expandPolicy = policy != null ? ExpandPolicy.valueOf(policy) : null;
            // The index is not checked against the track count, so an out-of-range value leaves
            // getCurrentItem null. Play order and repeat mode are not in the file, so a loaded
            // playlist starts SEQUENTIAL with repeat OFF.
            playlist.setCurrentIndex(json.optInt("currentIndex", -1));
        } catch (JSONException | IllegalArgumentException e) {
            // Not JSON, no track list, or a type name that is not a PlayerType or ExpandPolicy.
            state = TaskState.FAILED;
            throw new IOException(filename + " is not a playlist", e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
        // A cancel set during parsing is kept: the state stays CANCELLED even though the playlist
        // was read.
        if (state == TaskState.RUNNING) {
            state = TaskState.FINISHED;
        }
    }

    /**
     * The playlist read by load.
     */
    Playlist getPlaylist(Context context) {
        // Null for a loading instance whose load failed or returned on a cancel before parsing.
        return playlist;
    }

    /**
     * Writes the playlist given to the constructor, replacing the file.
     */
    void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        try {
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                JSONObject track = new JSONObject();
                // With Android's org.json, putting a null value leaves the key out, and load's
                // optString fallback turns it back into null.
                track.put("uri", item.getUri());
                track.put("title", item.getTitle());
                track.put("description", item.getDescription());
                track.put("type", item.getPlayerType() != null ? item.getPlayerType().name() : null);
                track.put("artist", item.getArtist());
                track.put("album", item.getAlbum());
                track.put("year", item.getYear());
                track.put("genre", item.getGenre());
                track.put("tagTitle", item.getTagTitle());
                tracks.put(track);
            }
            JSONObject json = new JSONObject();
            json.put("id", playlist.getId());
            json.put("name", playlist.getName());
            json.put("owner", playlist.getOwner());
            json.put("description", playlist.getDescription());
            json.put("category", playlist.getCategory());
            json.put("tags", playlist.getTags());
            json.put("image", playlist.getImage());
            json.put("flags", playlist.getFlags());
            json.put("expandPolicy", playlist.expandPolicy != null ? playlist.expandPolicy.name() : null);
            // Written as it is, -1 included, and load restores it without a range check.
            json.put("currentIndex", playlist.getCurrentIndex());
            json.put("tracks", tracks);
            // MODE_PRIVATE replaces any earlier file of that name in the app's private files.
            FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("cannot write playlist " + playlist.getId(), e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
        // Set unconditionally, since save has no cancel check.
        state = TaskState.FINISHED;
    }
}
