package com.calteto.bladi.nouvelle.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import org.junit.Test;

/** Radio165760 through the eight jobs of RadioScreenTest, and its own rules. */
public class Radio165760Test extends RadioScreenTest<Radio165760> {

    public Radio165760Test() {
        super(Radio165760.class);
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
        screen = controller.recreate().get();
        int count = expectedTitles().size();
        await(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == count);
        chooseFromContextMenu(row, R.string.audio_context_menu_track_info);
        assertTrackInfoWithoutStatus(awaitTrackInfo(), rows().get(row));
    }
}
