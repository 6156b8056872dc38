package com.calteto.bladi.nouvelle.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Radio165762 through the eight jobs of RadioScreenTest, and its own rules. */
public class Radio165762Test extends RadioScreenTest<Radio165762> {

    public Radio165762Test() {
        super(Radio165762.class);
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

    /** While paused the time blinks once a second; playing again shows it steady. */
    @Test
    public void theTimeBlinksWhilePausedAndStaysWhenPlayingAgain() {
        open();
        tapRow(0);
        awaitPlaying(0);
        click(R.id.pause);
        await(() -> service().isPaused());
        View time = screen.findViewById(R.id.time_current);
        Host.waitFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, time.getVisibility());
        Host.waitFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, time.getVisibility());
        Host.waitFor(Duration.ofSeconds(1));
        click(R.id.play);
        awaitPlaying(0);
        Host.waitFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, time.getVisibility());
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
