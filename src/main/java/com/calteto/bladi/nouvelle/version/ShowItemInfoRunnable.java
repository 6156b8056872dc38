package com.calteto.bladi.nouvelle.version;

/**
 * Runnable class used to update track info and display the dialog.
 */
final class ShowItemInfoRunnable implements java.lang.Runnable {
    final Radio165759 radio;
    final AudioItem item;

    ShowItemInfoRunnable(Radio165759 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Shows the dialog with only the item's title and description; every other track field is
        // blanked after the pending item is cleared.
        radio.removeDialog(3);
        radio.pendingInfoItem = null;
        radio.infoLoadTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.trackInfoShowing = true;
        radio.showDialog(2);
    }
}
