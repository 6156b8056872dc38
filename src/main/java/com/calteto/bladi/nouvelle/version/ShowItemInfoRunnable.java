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
        // Shows the dialog with only the item's title and image; every other track field is
        // blanked after resetTrackInfo.
        radio.removeDialog(3);
        Radio165759.resetTrackInfo(radio);
        Radio165759.hideTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImage();
        Radio165759.refreshDisplay(radio);
        radio.trackInfoShowing = true;
        radio.showDialog(2);
    }
}
