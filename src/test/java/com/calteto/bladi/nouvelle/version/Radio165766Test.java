/*
 * Runs the inherited station tests on Radio165766 and adds one of its own: a station paused there
 * must stay paused after the activity stops and returns, because the connection made on rebinding
 * only redraws the controls.
 */
package com.calteto.bladi.nouvelle.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.time.Duration;

import org.junit.Test;

/** Radio165766 through the eight jobs and the shared rules of RadioScreenTest, and its own rule. */
public class Radio165766Test extends RadioScreenTest<Radio165766> {

    public Radio165766Test() {
        super(Radio165766.class);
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
        // Stopping unbinds the service; restart and resume then bind it again while playback is
        // still paused.
        controller.pause().stop();
        Host.settle();
        controller.restart().resume();
        Host.settle();
        assertTrue(screen.serviceBound);
        // Two seconds give a play started by the connection time to show before the checks run.
        Host.waitFor(Duration.ofSeconds(2));
        assertTrue("the paused station plays again", service().isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
    }
}
