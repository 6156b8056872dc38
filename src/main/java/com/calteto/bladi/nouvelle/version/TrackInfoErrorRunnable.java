/*
 * Handles a failed track-info fetch by removing the progress dialog and showing the
 * unable_to_get_track_info message.
 */
package com.calteto.bladi.nouvelle.version;

import android.widget.Toast;

final class TrackInfoErrorRunnable
    implements Runnable
{

    TrackInfoErrorRunnable(Radio165762 radio)
    {
        this.radio = radio;
    }

    public final void run()
    {
        radio.removeDialog(3);
        // Closes dialog 3 and shows a long toast.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio165762 radio;
}
