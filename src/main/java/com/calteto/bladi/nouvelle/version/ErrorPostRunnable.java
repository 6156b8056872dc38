/*
 * A Runnable for Radio165763 that replaces the loading dialog with a track info dialog built from
 * the item alone.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Shows Radio165763's track info of an asset that could not be opened: the title and
 * description only.
 */
final class ErrorPostRunnable
    implements Runnable
{

    ErrorPostRunnable(Radio165763 radio165763, AudioItem audioitem)
    {
        radio = radio165763;
        item = audioitem;
    }

    /**
     * Every other field is blanked so that values from an earlier track do not show.
     */
    public final void run()
    {
        // Dialog 3, the loading dialog, is removed first so it does not stay open under the info
        // dialog.
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // Drops the reference to the lookup, which has finished by now.
        radio.loadTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), so it is already true once the dialog is open.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio165763 radio;
    final AudioItem item;
}
