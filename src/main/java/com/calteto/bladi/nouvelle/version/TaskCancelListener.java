/*
 * When its dialog is cancelled, cancels the running trackInfoLoader, forgets the loader and the
 * pending item, and removes dialog 3.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class TaskCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    TaskCancelListener(Radio165762 radio165762)
    {
        radio = radio165762;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no loader running, a cancel has no effect.
        if(radio.trackInfoLoader != null)
        {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.gettingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio165762 radio;
}
