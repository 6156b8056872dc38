/*
 * The Radio165763 counterpart of NoTrackRunnable: run() closes dialog 3 and shows the
 * track-info-unavailable toast, with the activity as the toast's context.
 */
package com.calteto.bladi.nouvelle.version;

import android.widget.Toast;

/**
 * Dialog 3 was prepared with no item to look up (Radio165763).
 */
final class NullItemPostRunnable
    implements Runnable
{

    NullItemPostRunnable(Radio165763 radio165763)
    {
        radio = radio165763;
    }

    public final void run()
    {
        // Closes dialog 3 and shows a long toast.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio165763 radio;
}
