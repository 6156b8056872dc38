package com.calteto.bladi.nouvelle.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Radio165759 through the eight jobs of RadioScreenTest, and its own rules. */
public class Radio165759Test extends RadioScreenTest<Radio165759> {

    public Radio165759Test() {
        super(Radio165759.class);
    }

    /**
     * The screen binds AudioService once, playing rows does not bind it again, and stopping the
     * screen unbinds it: the connection reports to the flag the screen reads.
     */
    @Test
    public void bindsTheServiceOnceAndUnbindsItWhenStopped() {
        open();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int bound = app.getBoundServiceConnections().size();
        tapRow(0);
        awaitPlaying(0);
        tapRow(1);
        awaitPlaying(1);
        assertEquals(bound, app.getBoundServiceConnections().size());
        controller.pause().stop();
        Host.settle();
        assertEquals(bound - 1, app.getBoundServiceConnections().size());
    }

    /**
     * Track info of a file (no tags in it): the dialog shows the item's title and description,
     * and the lookup is over, so no pending lookup is saved with the screen.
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
     * A stream whose status page failed is kept as "LastBad7Html" with the screen's state: after
     * the screen is recreated, with the server back, its track info is still shown without a
     * new lookup.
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
