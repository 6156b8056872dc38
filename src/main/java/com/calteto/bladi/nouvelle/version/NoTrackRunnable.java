/*
 * Runnable that closes Radio165766's dialog 3 and then tells the user in a long toast that track
 * information could not be obtained.
 */
package com.calteto.bladi.nouvelle.version;

import android.widget.Toast;

/**
 * Posted by Radio165766 when dialog 3 is prepared with no pending track.
 */
final class NoTrackRunnable implements Runnable {

    NoTrackRunnable(Radio165766 radio) {
        this.radio = radio;
    }

    /**
     * Closes dialog 3 and shows a long toast saying track info is unavailable.
     */
    public final void run() {
        // removeDialog also discards the saved dialog instance, so a later showDialog(3) builds it
        // again from scratch.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio165766 radio;
}
