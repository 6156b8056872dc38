package com.calteto.bladi.nouvelle.version;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;

/** Radio165757 through the eight jobs of RadioScreenTest, and its own rules. */
public class Radio165757Test extends RadioScreenTest<Radio165757> {

    public Radio165757Test() {
        super(Radio165757.class);
    }

    /**
     * A stream whose status page failed (the URI is kept as "LastBad7Html") is not looked up
     * again: its track info stays without status after the server is back.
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
        chooseFromContextMenu(row, R.string.audio_context_menu_track_info);
        assertTrackInfoWithoutStatus(awaitTrackInfo(), rows().get(row));
    }
}
