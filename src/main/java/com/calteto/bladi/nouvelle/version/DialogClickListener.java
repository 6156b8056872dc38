/*
 * Clears showingTrackInfo when a dialog button is clicked; the button index is ignored, so every
 * button has the same effect.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class DialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    DialogClickListener(Radio165762 radio165762)
    {
        radio = radio165762;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio165762 radio;
}
