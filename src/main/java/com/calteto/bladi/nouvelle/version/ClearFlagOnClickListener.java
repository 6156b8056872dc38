package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

/**
 * Resets trackInfoShowing on any button click, whatever which is, the same reset
 * ClearFlagOnCancelListener makes on cancel.
 */
final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
    final Radio165759 radio;
    
    ClearFlagOnClickListener(Radio165759 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.trackInfoShowing = false;
    }
}
