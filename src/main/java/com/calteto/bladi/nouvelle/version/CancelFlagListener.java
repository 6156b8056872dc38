/*
 * When the dialog it is attached to is cancelled, clears the radio's showingTrackInfo flag.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {

    CancelFlagListener(Radio165765 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }

    final Radio165765 radio;
}
