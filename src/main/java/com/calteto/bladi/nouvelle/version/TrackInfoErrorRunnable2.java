/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained, using radio
 * as the toast's context.
 */
package com.calteto.bladi.nouvelle.version;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {

    TrackInfoErrorRunnable2(Radio165765 radio) {
        this.radio = radio;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio165765 radio;
}
