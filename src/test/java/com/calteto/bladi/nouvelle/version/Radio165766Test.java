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

/** Radio165766 through the eight jobs of RadioScreenTest, and its own rules. */
public class Radio165766Test extends RadioScreenTest<Radio165766> {

    public Radio165766Test() {
        super(Radio165766.class);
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
     * screen's state, and OK closes the dialog for good: after the screen is recreated, with the
     * server back, its track info is still shown without a new lookup.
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
        assertEquals(rows().get(row).getUri(), screen.lastHtml);
        chooseFromContextMenu(row, R.string.audio_context_menu_track_info);
        assertTrackInfoWithoutStatus(awaitTrackInfo(), rows().get(row));
    }

    /**
     * A station paused on this screen stays paused when the screen comes back and binds the
     * service again: the connection only redraws the controls, it does not play.
     */
    @Test
    public void aPausedStationStaysPausedWhenTheScreenComesBack() {
        open();
        tapRow(0);
        awaitPlaying(0);
        click(R.id.pause);
        await(() -> service().isPaused());
        controller.pause().stop();
        Host.settle();
        controller.restart().resume();
        Host.settle();
        assertTrue(screen.serviceBound);
        Host.waitFor(Duration.ofSeconds(2));
        assertTrue("the paused station plays again", service().isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
    }
}
