/*
 * Any click on the dialog it is attached to, whichever button was pressed, clears the radio's
 * showingTrackInfo flag.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {

    ClickResetListener(Radio165765 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }

    final Radio165765 radio;
}
