/*
 * Holds a playlist's tracks and metadata together with a cursor on the current track. advance and
 * previous move the cursor through either list order or, under SHUFFLE, a stored permutation of
 * track indices. Identity is the id: isSameAs compares ids only, matches also compares the tracks
 * pairwise, and differsFrom combines the two. The playback state is only stored here, for the list
 * rows to show.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A playlist: its tracks, a cursor on the current track, the play order and repeat mode that move
 * the cursor, and the playback state the list rows show. It is made by PlaylistExpander and
 * stored by PlaylistStorage.
 */
public class Playlist {

    /**
     * The path given to the builder, e.g. "Radio165757/radio_playlist_584245_554039_165757". It
     * identifies the playlist and is also its asset folder.
     */
    private final String id;
    private final String name;
    String owner;
    String description;
    String category;
    String tags;
    String image;
    int flags;
    ExpandPolicy expandPolicy;
    /**
     * Kept as given, not copied, so getTracks hands callers this same list.
     */
    private final List<AudioItem> items;
    /** -1 when no track is current. */
    private int currentIndex = -1;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * Under SHUFFLE, the track indices in the order they are played; null under SEQUENTIAL.
     */
    private List<Integer> shuffleOrder;

    Playlist(String id, String name, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        this.items = items;
    }

    /**
     * True when any entry of the track types array, paired by index with its file, is a playlist
     * that must be fetched and expanded by the playlist manager. Such playlists are loaded
     * asynchronously; the others are built from the resource arrays at once.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        String[] types = context.getResources().getStringArray(typesResId);
        String[] files = context.getResources().getStringArray(filesResId);
        // The loop stops at the shorter array, so a type entry without a matching file entry is
        // never examined.
        for (int i = 0; i < types.length && i < files.length; i++) {
            // PlayerType.of throws on an unknown word, so a bad entry in the types array fails
            // here rather than returning false.
            if (PlayerType.of(types[i]) == PlayerType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is shared between playlists, so there is nothing to reset.
     */
    public static void reset() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The folder is the id itself. There is no separate field for it.
     */
    public String getFolder() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getTags() {
        return tags;
    }

    public String getImage() {
        return image;
    }

    public int getFlags() {
        return flags;
    }

    public List<AudioItem> getTracks() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * Returns null for an index out of range.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /**
     * The URI of the item at the index, which is its key in the audio cache; null out of range.
     */
    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // There is no range check. An out-of-range index makes getCurrentItem return null, and
        // advance treats it as no current track.
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    /**
     * The item at the current index, or null when there is none.
     */
    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * The position of this very item, or -1.
     */
    public int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    /**
     * The position of the first item with this URI, or -1.
     */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // The null check makes a null uri match nothing, not even an item whose URI is null.
            if (uri != null && uri.equals(items.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    /**
     * Turning SHUFFLE on draws a new random order that starts at the current track.
     */
    public void setPlayOrder(PlayOrder order) {
        playOrder = order;
        // The old order is always dropped, so setting SHUFFLE again draws a new order.
        shuffleOrder = null;
        if (order == PlayOrder.SHUFFLE) {
            shuffleOrder = new ArrayList<Integer>();
            // The order covers the track count at the time of this call. Example: with 4 tracks,
            // current index 2 and a draw of [3,0,2,1], the order becomes [2,3,0,1], so the current
            // track stays first and advance goes next to 3.
            for (int i = 0; i < items.size(); i++) {
                shuffleOrder.add(i);
            }
            Collections.shuffle(shuffleOrder);
            // Without a valid current track, the random order is kept as drawn.
            if (isValidIndex(currentIndex)) {
                shuffleOrder.remove(Integer.valueOf(currentIndex));
                shuffleOrder.add(0, currentIndex);
            }
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    /**
     * Never null: a playlist starts Stopped.
     */
    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    /**
     * Copies the player's state, so the list rows show the same state as the player.
     */
    public void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    /**
     * Moves the cursor to the next track of the play order; nothing starts playing. After the last
     * track it wraps to the first under ALL_TRACKS and stays put otherwise. With no current track
     * it goes to the first one. A manual advance moves on even when one track is repeated.
     */
    public void advance(AdvanceReason reason) {
        int count = items.size();
        if (count > 0) {
            // For no current track positionOf gives -1, so position becomes 0, the first of the
            // play order. Example: with 3 tracks in SEQUENTIAL order and current 2, position 3
            // passes the end, so ALL_TRACKS gives 0 and any other mode keeps 2.
            int position = positionOf(currentIndex) + 1;
            if (position >= count) {
                position = repeatMode == RepeatMode.ALL_TRACKS ? 0 : count - 1;
            }
            currentIndex = indexAt(position);
        }
    }

    /**
     * The same as advance, backwards: before the first track it wraps to the last under
     * ALL_TRACKS and stays put otherwise. With no current track it goes to the first one.
     */
    public void previous() {
        int count = items.size();
        if (count > 0) {
            int position = positionOf(currentIndex) - 1;
            if (position < 0) {
                // Example: with 3 tracks, ALL_TRACKS and current 0, position -1 wraps to 2. With
                // no current track, position is -2, and the currentIndex test sends it to 0 rather
                // than to the last track.
                position = repeatMode == RepeatMode.ALL_TRACKS && currentIndex != -1 ? count - 1 : 0;
            }
            currentIndex = indexAt(position);
        }
    }

    /**
     * The place of a track index in the play order, or -1 for none.
     */
    private int positionOf(int index) {
        if (!isValidIndex(index)) {
            return -1;
        }
        // Under SHUFFLE the place is found by a linear search of shuffleOrder.
        return shuffleOrder != null ? shuffleOrder.indexOf(index) : index;
    }

    private int indexAt(int position) {
        // Expects 0 <= position < count. advance and previous clamp the position before calling.
        return shuffleOrder != null ? shuffleOrder.get(position) : position;
    }

    /**
     * True when both are the same playlist, even as different instances: they have the same id.
     * Symmetric, and false for null.
     */
    public boolean isSameAs(Playlist other) {
        // A null id never matches, not even another playlist whose id is null.
        return other != null && id != null && id.equals(other.id);
    }

    /**
     * True for this very instance, or for the same playlist with the same tracks in the same
     * order.
     */
    public boolean matches(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Playlist) || !isSameAs((Playlist) other)) {
            return false;
        }
        Playlist playlist = (Playlist) other;
        // Sizes are compared first, so the pairwise loop below never reads past the other list.
        if (playlist.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!AudioItem.isSame(getItem(i), playlist.getItem(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the other is this same playlist (same id) as another instance with other tracks,
     * so a screen adopts the service's copy of its own list; another screen's playlist is not
     * this one and does not count.
     */
    public boolean differsFrom(Playlist other) {
        // Example: a service copy with the same id and one extra track gives isSameAs true and
        // matches false, so the result is true. A copy with another id gives false.
        return isSameAs(other) && !matches(other);
    }
}
