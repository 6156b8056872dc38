/*
 * Handles the OK button of Radio165766's info dialog by clearing the flag that marks the dialog as
 * showing. The dialog closes itself as AlertDialog buttons do.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

/**
 * The OK button of Radio165766's track info dialog (dialog 2).
 */
final class InfoOkListener implements DialogInterface.OnClickListener {

    InfoOkListener(Radio165766 radio) {
        this.radio = radio;
    }

    /**
     * Closing the dialog clears showingTrackInfo, so it is not shown again on recreation.
     */
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio165766 radio;
}
