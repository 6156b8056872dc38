package com.calteto.bladi.nouvelle.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import java.time.Duration;

import org.junit.Test;

/** Radio165761 through the eight jobs of RadioScreenTest, and its own rules. */
public class Radio165761Test extends RadioScreenTest<Radio165761> {

    public Radio165761Test() {
        super(Radio165761.class);
    }

    /**
     * A stream whose status page failed is kept as lastHtml: its next track info is shown
     * without a new lookup, so without status even with the server back.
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
     * While paused the time blinks; playing again shows it steadily; stopping blanks the
     * now-playing title.
     */
    @Test
    public void pausedTimeBlinksPlayingShowsItAndStoppedBlanksTheTitle() {
        open();
        tapRow(0);
        awaitPlaying(0);
        View time = screen.findViewById(R.id.time_current);
        click(R.id.pause);
        await(() -> service().isPaused());
        boolean hidden = false;
        for (int i = 0; i < 3 && !hidden; i++) {
            Host.waitFor(Duration.ofSeconds(1));
            hidden = time.getVisibility() == View.INVISIBLE;
        }
        assertTrue("the time does not blink while paused", hidden);
        click(R.id.play);
        awaitPlaying(0);
        for (int i = 0; i < 3; i++) {
            Host.waitFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, time.getVisibility());
        }
        click(R.id.stop);
        await(() -> service().isStopped());
        assertEquals("", text(R.id.track_title));
    }
}
