/*
 * Click handler for the OK button of Radio165763's dialog 2. It only clears the activity's
 * showingTrackInfo flag, and the dialog closes itself.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

/**
 * The OK button of Radio165763's track info dialog (dialog 2).
 */
final class OkClickListener
    implements DialogInterface.OnClickListener
{

    OkClickListener(Radio165763 radio165763)
    {
        radio = radio165763;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Closing the dialog clears showingTrackInfo, so it is not shown again on recreation.
        radio.showingTrackInfo = false;
    }

    final Radio165763 radio;
}
