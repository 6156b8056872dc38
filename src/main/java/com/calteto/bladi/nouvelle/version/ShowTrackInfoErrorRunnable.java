package com.calteto.bladi.nouvelle.version;

/**
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text, using the
 * activity as context.
 */
final class ShowTrackInfoErrorRunnable implements java.lang.Runnable {
    final Radio165759 radio;

    ShowTrackInfoErrorRunnable(Radio165759 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        android.widget.Toast.makeText(radio, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
    }
}
