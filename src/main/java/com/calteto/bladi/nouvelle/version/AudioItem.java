/*
 * Describes one playlist entry. The uri, title, description and PlayerType are fixed, while the
 * tag fields stay package-visible so other code in the package can fill them in after tags are
 * read. The URI alone gives identity, through isSameAs and isSame. The type decides whether the
 * entry can be downloaded or is opened as an asset, and the URI decides whether it counts as a web
 * link.
 */
package com.calteto.bladi.nouvelle.version;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI, title and description from the resource arrays, its kind,
 * and the tag fields, which may be null. It is Parcelable because it is put into intents and
 * saved in instance state.
 */
public class AudioItem implements Parcelable {

    /**
     * Shared "no item": it has no URI, so it is the same as no real item.
     */
    private static final AudioItem NONE = new AudioItem(null, null, null, null);

    /**
     * The file or stream URI; for an asset, the file name inside the playlist's folder. It is also
     * the item's key in the audio cache.
     */
    private final String uri;
    private final String title;
    private final String description;
    private final PlayerType type;
    /**
     * The tag fields start null and are the only mutable state; they go into the parcel with the
     * rest.
     */
    String artist;
    String album;
    String year;
    String genre;
    String tagTitle;

    AudioItem(String uri, String title, String description, PlayerType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    public static AudioItem none() {
        return NONE;
    }

    /**
     * Null-safe: false when either item is null, else the same as a.isSameAs(b).
     */
    public static boolean isSame(AudioItem a, AudioItem b) {
        // Example: isSame(null, item) is false, and so is isSame(none(), none()), because none()
        // has no URI.
        return a != null && a.isSameAs(b);
    }

    /**
     * Two items are the same track when they have the same URI; an item without a URI (such as
     * none()) is the same as nothing.
     */
    public boolean isSameAs(AudioItem other) {
        // Example: two items with URI "a.mp3" but different titles or types count as the same
        // track.
        return other != null && uri != null && uri.equals(other.uri);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public PlayerType getPlayerType() {
        return type;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    /**
     * Web files can be downloaded into the audio cache; streams, assets and playlists cannot.
     */
    public boolean isDownloadable() {
        // Only the FILE type is downloadable; a null type is not.
        return type == PlayerType.FILE;
    }

    /**
     * Assets are opened from the playlist's asset folder, other items from their URI.
     */
    public boolean isAsset() {
        return type == PlayerType.ASSET;
    }

    /**
     * True when the URI is a web address, which the share text then includes.
     */
    public boolean isWebLink() {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The nine strings are written in a fixed order that createFromParcel reads back, so
        // adding a field means changing both in step.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // The type travels as its enum name, and null stays null.
        out.writeString(type != null ? type.name() : null);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(genre);
        out.writeString(tagTitle);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            String uri = in.readString();
            String title = in.readString();
            String description = in.readString();
            String type = in.readString();
            // valueOf throws IllegalArgumentException when the name matches no PlayerType
            // constant.
            AudioItem item = new AudioItem(uri, title, description, type != null ? PlayerType.valueOf(type) : null);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.genre = in.readString();
            item.tagTitle = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
