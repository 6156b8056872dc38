/*
 * Any button press, whatever which is, clears showingTrackInfo in the same way as the cancel
 * listener, so both exits leave the flag false.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class QueuePlayDialogClickListener implements DialogInterface.OnClickListener {
    
    final Radio165761 radio;
    
    QueuePlayDialogClickListener(Radio165761 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
