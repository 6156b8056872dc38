/*
 * Removes dialog 3 first and then shows a long toast with the unable_to_get_track_info message, so
 * that dialog is not left open behind it.
 */
package com.calteto.bladi.nouvelle.version;

import android.widget.Toast;

final class ToastUnableTrackInfoTask implements Runnable {
    
    final Radio165760 radio;
    
    ToastUnableTrackInfoTask(Radio165760 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
