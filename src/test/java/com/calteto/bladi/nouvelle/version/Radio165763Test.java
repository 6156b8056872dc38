package com.calteto.bladi.nouvelle.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;

/** Radio165763 through the eight jobs of RadioScreenTest, and its own rules. */
public class Radio165763Test extends RadioScreenTest<Radio165763> {

    public Radio165763Test() {
        super(Radio165763.class);
    }

    /**
     * A stream whose status page failed (its URI kept as lastBad7Html) is not looked up again:
     * its track info stays without status after the server is back. OK closes the dialog for good.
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
        assertEquals(rows().get(row).getUri(), screen.lastBad7Html);
        chooseFromContextMenu(row, R.string.audio_context_menu_track_info);
        assertTrackInfoWithoutStatus(awaitTrackInfo(), rows().get(row));
    }
}
