package com.calteto.bladi.nouvelle.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import java.time.Duration;

import org.junit.Test;

/** Radio165764 through the eight jobs of RadioScreenTest, and its own rules. */
public class Radio165764Test extends RadioScreenTest<Radio165764> {

    public Radio165764Test() {
        super(Radio165764.class);
    }

    /**
     * This screen runs its timer while a station plays: the time blinks once a second. A pause
     * stops the timer, so the time no longer changes.
     */
    @Test
    public void theTimeBlinksWhilePlayingAndStopsWhenPaused() {
        open();
        tapRow(0);
        awaitPlaying(0);
        View time = screen.findViewById(R.id.time_current);
        Host.waitFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, time.getVisibility());
        Host.waitFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, time.getVisibility());
        click(R.id.pause);
        await(() -> service().isPaused());
        int paused = time.getVisibility();
        Host.waitFor(Duration.ofSeconds(1));
        assertEquals(paused, time.getVisibility());
    }

    /**
     * Track info of a file is read from the file, not from a status page: the dialog shows the
     * item's title and description, and the lookup is over, so none is saved with the screen.
     */
    @Test
    public void trackInfoOfAFileShowsItsDescriptionAndEndsTheLookup() {
        open();
        int row = rows().size() - 1;
        assertEquals(PlayerType.FILE, rows().get(row).getPlayerType());
        chooseFromContextMenu(row, R.string.audio_context_menu_track_info);
        assertTrackInfoWithoutStatus(awaitTrackInfo(), rows().get(row));
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertFalse("a lookup is still pending", state.containsKey("GettingTrackInfo"));
    }

    /**
     * A stream whose status page failed (its URI kept as lastHtml) is not looked up again: its
     * track info stays without status after the server is back. OK closes the dialog for good.
     */
    @Test
    public void trackInfoIsNotLookedUpAgainAfterTheStatusPageFailed() throws Exception {
        open();
        int row = firstStreamRow();
        Host.stopRadioServer();
        try {
            chooseFromContextMenu(row, R.string.audio_context_menu_track_info);
            ((AlertDialog) awaitTrackInfo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            Host.startRadioServer();
        }
        Host.settle();
        assertFalse(screen.showingTrackInfo);
        assertEquals(rows().get(row).getUri(), screen.lastHtml);
        chooseFromContextMenu(row, R.string.audio_context_menu_track_info);
        assertTrackInfoWithoutStatus(awaitTrackInfo(), rows().get(row));
    }
}
