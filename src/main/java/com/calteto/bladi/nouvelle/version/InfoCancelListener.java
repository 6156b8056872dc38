/*
 * Clears Radio165766's track-info flag when its info dialog is cancelled, as InfoOkListener does
 * for the OK button.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

/**
 * Backing out of Radio165766's track info dialog (dialog 2).
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {

    InfoCancelListener(Radio165766 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio165766 radio;
}
