/*
 * Clears showingTrackInfo when the dialog is cancelled, for example by the back key, so the screen
 * stops treating track info as shown.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class DialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelListener(Radio165762 radio165762)
    {
        radio = radio165762;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio165762 radio;
}
