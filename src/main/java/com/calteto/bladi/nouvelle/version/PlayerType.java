/*
 * Maps the words of the track types arrays to the kind of player a track needs.
 */
package com.calteto.bladi.nouvelle.version;

import java.util.Locale;

/**
 * The kind of a track, one word per entry in the Radio1657NN_track_types arrays: "stream" is a
 * live stream URL, "playlist" a .pls or .m3u URL whose streams replace it on expansion, "asset" a
 * file in the playlist's asset folder and "file" a web file that can be downloaded.
 */
public enum PlayerType {
    STREAM, PLAYLIST, ASSET, FILE;

    /**
     * The type named by one word of a track types array, e.g. "stream".
     */
    static PlayerType of(String word) {
        // Trimming and upper-casing in Locale.US make " playlist " match PLAYLIST whatever the
        // device locale. A word that names no constant throws IllegalArgumentException from
        // valueOf.
        return valueOf(word.trim().toUpperCase(Locale.US));
    }

    /**
     * Live streams have no end and no file: they are not downloaded nor used as ringtones.
     */
    public boolean isStream() {
        return this == STREAM;
    }
}
