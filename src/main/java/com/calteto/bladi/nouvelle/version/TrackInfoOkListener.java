/*
 * Click listener for the OK button. It clears showingTrackInfo, the flag the result callbacks
 * raise before opening dialog 2, and ignores which button was pressed.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

/**
 * The OK button of Radio165764's track info dialog.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {

    TrackInfoOkListener(Radio165764 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio165764 radio;
}
