/*
 * Immutable holder of the three tag strings that StreamLoadTask produces and the track info
 * callbacks read into their activity's fields.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Artist, album and year of an audio file. A missing tag is an empty string, never null.
 */
final class TrackInfo {
    private final String artist;
    private final String album;
    private final String year;

    TrackInfo(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
