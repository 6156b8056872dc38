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

/** Radio165765 through the eight jobs of RadioScreenTest, and its own rules. */
public class Radio165765Test extends RadioScreenTest<Radio165765> {

    public Radio165765Test() {
        super(Radio165765.class);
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
     * A stream whose status page could not be fetched is kept as "LastBad7Html" with the
     * screen's state: after the screen is recreated, with the server back, its track info is
     * still shown without a new lookup.
     */
    @Test
    public void aFailedStatusPageIsRememberedWhenTheScreenIsRecreated() throws Exception {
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
        screen = controller.recreate().get();
        int count = expectedTitles().size();
        await(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == count);
        assertEquals(rows().get(row).getUri(), screen.lastInfoHtml);
        chooseFromContextMenu(row, R.string.audio_context_menu_track_info);
        assertTrackInfoWithoutStatus(awaitTrackInfo(), rows().get(row));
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
