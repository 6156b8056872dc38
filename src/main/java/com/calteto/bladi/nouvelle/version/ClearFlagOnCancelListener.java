package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

/**
 * Resets trackInfoShowing when its dialog is cancelled, undoing the flag the track info runnables
 * set.
 */
final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio165759 radio;
    
    ClearFlagOnCancelListener(Radio165759 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.trackInfoShowing = false;
    }
}
