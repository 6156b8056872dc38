/*
 * Checks the Playlist cursor, its play modes, its identity tests and AudioItem parceling without
 * any screen, on playlists that PlaylistExpander builds from parallel arrays. Each cursor test
 * moves one playlist through advance and previous and switches the play order or repeat mode
 * partway through, so every assertion depends on the steps before it. The shuffle test records the
 * order it visits and then walks it back. The identity test sets isSameAs, which looks at the id
 * only, against matches and differsFrom, which look at the tracks too.
 */
package com.calteto.bladi.nouvelle.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playlist's cursor under each play order and repeat mode, its same-playlist checks, and items in parcels. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /** A playlist of count streams, built as the managers build one from the resource arrays. */
    private static Playlist streams(String id, int count) {
        // The arrays run in parallel, one entry per track at the same index; count 3 gives Station
        // 1 to Station 3 at station1 to station3, all with empty descriptions.
        String[] files = new String[count];
        String[] titles = new String[count];
        String[] descriptions = new String[count];
        String[] types = new String[count];
        for (int i = 0; i < count; i++) {
            files[i] = "http://localhost:8765/station" + (i + 1);
            titles[i] = "Station " + (i + 1);
            descriptions[i] = "";
            types[i] = "stream";
        }
        // The id is passed as both constructor arguments.
        return new PlaylistExpander(id, id).withTracks(files, titles, descriptions, types).build();
    }

    @Test
    public void sequentialCursorStopsAtTheEndsUnlessAllTracksRepeat() {
        Playlist playlist = streams("a", 3);
        // A fresh playlist has no current track: its index is -1, it has no item, and getItem past
        // the end (3 of 3) gives null.
        assertEquals(-1, playlist.getCurrentIndex());
        assertNull(playlist.getCurrentItem());
        assertNull(playlist.getItem(3));

        // The first advance from -1 lands on 0.
        playlist.advance(AdvanceReason.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals("Station 1", playlist.getCurrentItem().getTitle());
        playlist.setCurrentIndex(2);
        // With repeat off, advancing from the last index 2 stays at 2.
        playlist.advance(AdvanceReason.MANUAL);
        assertEquals(2, playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(1, playlist.getCurrentIndex());
        // previous at 0 stays at 0, since sequential order does not wrap without ALL_TRACKS.
        playlist.previous();
        playlist.previous();
        assertEquals(0, playlist.getCurrentIndex());
        // A manual next moves on even when one track repeats.
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        playlist.advance(AdvanceReason.MANUAL);
        assertEquals(1, playlist.getCurrentIndex());

        // ALL_TRACKS wraps both ways: previous from 0 goes to 2, and advance from 2 goes back to
        // 0.
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setCurrentIndex(0);
        playlist.previous();
        assertEquals(2, playlist.getCurrentIndex());
        playlist.advance(AdvanceReason.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleVisitsEveryTrackOnceFromTheCurrentOne() {
        Playlist playlist = streams("a", 5);
        // Shuffle is switched on while index 3 is current, so the shuffled order starts there.
        playlist.setCurrentIndex(3);
        playlist.setPlayOrder(PlayOrder.SHUFFLE);

        List<Integer> order = new ArrayList<>();
        order.add(playlist.getCurrentIndex());
        // Four advances reach the other four tracks; a set of five distinct indices shows that
        // none came twice.
        for (int i = 0; i < 4; i++) {
            playlist.advance(AdvanceReason.MANUAL);
            order.add(playlist.getCurrentIndex());
        }
        assertEquals(5, new HashSet<>(order).size());
        // A fifth advance with repeat off stays on the last shuffled track.
        playlist.advance(AdvanceReason.MANUAL);
        assertEquals(order.get(4), Integer.valueOf(playlist.getCurrentIndex()));
        // previous retraces the recorded order in reverse and ends on order[0], which is 3.
        for (int i = 3; i >= 0; i--) {
            playlist.previous();
            assertEquals(order.get(i), Integer.valueOf(playlist.getCurrentIndex()));
        }

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, previous from the first track wraps to the last shuffled one, and
        // advance from there returns to 3, so the shuffled order is kept across the wrap.
        playlist.previous();
        assertEquals(order.get(4), Integer.valueOf(playlist.getCurrentIndex()));
        playlist.advance(AdvanceReason.MANUAL);
        assertEquals(3, playlist.getCurrentIndex());
    }

    @Test
    public void samePlaylistIsFoundByIdInBothOrdersAndNeverWithNull() {
        // The first two share an id but have two and three tracks; the third has a different id.
        Playlist shown = streams("Radio165757/list", 2);
        Playlist reloaded = streams("Radio165757/list", 3);
        Playlist other = streams("Radio165758/list", 2);

        assertTrue(shown.isSameAs(reloaded));
        assertTrue(reloaded.isSameAs(shown));
        assertFalse(shown.isSameAs(other));
        assertFalse(other.isSameAs(shown));
        assertFalse(shown.isSameAs(null));
        // matches is the stricter test: this instance, or the same tracks.
        assertTrue(shown.matches((Object) shown));
        // A new playlist with the same id and the same two tracks matches, so matches compares
        // content and not only identity; the three-track one does not match.
        assertTrue(shown.matches((Object) streams("Radio165757/list", 2)));
        assertFalse(shown.matches((Object) reloaded));
        // differsFrom is true here because the id is the same and the tracks differ.
        assertTrue(shown.differsFrom(reloaded));
        // Another screen's playlist is not adopted.
        assertFalse(shown.differsFrom(other));
        assertFalse(shown.matches(null));
    }

    @Test
    public void itemSurvivesAParcel() {
        // Built through the expander as a row of type file would be, then taken as item 0.
        AudioItem item = new PlaylistExpander("a", "a")
                .withTracks(new String[] {"http://localhost:8765/files/jingle1.wav"}, new String[] {"Jingle"},
                        new String[] {"To download"}, new String[] {"file"})
                .build().getItem(0);
        // artist is set on the field directly, so the parcel has to carry it as well.
        item.artist = "Artist";
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // Rewinds so that the read starts at the written item.
        parcel.setDataPosition(0);

        // The class-typed readParcelable overload returns an AudioItem without a cast.
        AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader(), AudioItem.class);

        assertNotSame(item, copy);
        assertTrue(AudioItem.isSame(item, copy));
        assertEquals("Jingle", copy.getTitle());
        assertEquals("To download", copy.getDescription());
        assertEquals("Artist", copy.getArtist());
        assertSame(PlayerType.FILE, copy.getPlayerType());
        assertTrue(copy.isDownloadable());
        // Two none items are never the same, not even with each other.
        assertFalse(AudioItem.isSame(AudioItem.none(), AudioItem.none()));
    }
}
