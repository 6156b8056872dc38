/*
 * Cancel listener that only lowers Radio165764's showingTrackInfo flag, the flag the result
 * callbacks raise before opening dialog 2.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

/**
 * Backing out of Radio165764's track info dialog.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    TrackInfoCancelListener(Radio165764 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio165764 radio;
}
