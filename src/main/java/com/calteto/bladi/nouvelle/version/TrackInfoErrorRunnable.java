package com.calteto.bladi.nouvelle.version;

import android.widget.Toast;

final class TrackInfoErrorRunnable
    implements Runnable
{

    TrackInfoErrorRunnable(Radio165762 radio165762)
    {
        radio = radio165762;
    }

    public final void run()
    {
        radio.removeDialog(3);
        // Closes dialog 3 and shows a long toast (duration 1).
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    final Radio165762 radio;
}
