/*
 * onHandleIntent reads the item, the playlist folder and the sound type from the extras and hands
 * them to install. It then writes the MediaStore URI that install returns as the system default;
 * install alone touches storage and MediaStore. The result broadcast carries no extras, so a
 * receiver learns only success or failure, from its action.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Installs a track as the phone's ringtone, notification sound or alarm sound, one request at a
 * time on its worker thread. The track's audio is copied to external storage, registered with
 * MediaStore and made the default for its type; the outcome is broadcast with CATEGORY_DEFAULT as
 * RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * These extra and action names are fully qualified strings, so senders and receivers must use
     * exactly these values.
     */
    private static final String EXTRA_AUDIO_ITEM = "com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_ITEM";
    private static final String EXTRA_AUDIO_FOLDER = "com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_FOLDER";
    private static final String EXTRA_RINGTONE_TYPE = "com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_TYPE";
    private static final String BROADCAST_RINGTONE_SET = "com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_ERROR = "com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    /**
     * RINGTONE_TYPE is RingtoneManager's TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) or TYPE_ALARM
     * (4). A live stream has no file to copy, so it ends in ERROR like any failed copy.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // Without a RINGTONE_TYPE extra, the request is handled as a ringtone.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        boolean set = false;
        // A missing item skips install entirely, so set stays false and ERROR is broadcast.
        if (item != null && !item.getPlayerType().isStream()) {
            try {
                // install runs before the default is written, so a failed copy or registration
                // throws here and leaves the system default unchanged.
                RingtoneManager.setActualDefaultRingtoneUri(this, type, install(item, folder, type));
                set = true;
            } catch (IOException | RuntimeException e) {
                // Checked I/O failures and runtime failures from any step alike leave set false,
                // so the outcome is ERROR.
                e.printStackTrace();
            }
        }
        // One result broadcast is sent for every request, whether it succeeded or not.
        Intent result = new Intent();
        result.setAction(set ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }

    /**
     * Copies the audio into the public folder of its type and returns its MediaStore URI. An asset
     * is read from the playlist's folder ("music" and "a.mp3" read "music/a.mp3"), a plain path
     * from the file, and any other URI from where it points.
     */
    private Uri install(AudioItem item, String folder, int type) throws IOException {
        String source = item.getUri();
        // The name is everything after the last slash, e.g. "music/a.mp3" gives "a.mp3". A source
        // with no slash makes lastIndexOf return -1, so the whole string becomes the name.
        String name = source.substring(source.lastIndexOf('/') + 1);
        InputStream in;
        // A null or empty folder opens the asset by its bare name. A URI scheme that java.net.URL
        // cannot handle fails with MalformedURLException, which is an IOException, so it also ends
        // in ERROR.
        if (item.isAsset()) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + '/' + source : source);
        } else if (Uri.parse(source).getScheme() == null) {
            in = new FileInputStream(source);
        } else {
            in = new URL(source).openStream();
        }

        // Any type value other than 1 or 2 picks the alarms folder.
        String directory = type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : Environment.DIRECTORY_ALARMS;
        // The MIME type is guessed from the name's extension. When no guess is found, audio/mpeg
        // is stored.
        String mimeType = URLConnection.guessContentTypeFromName(name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        // For types 1, 2 and 4 exactly one of the three flags is true. Any other type value leaves
        // all three false, and IS_MUSIC is always false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        // From Android 10 MediaStore owns the file and takes a relative path; before, the file is
        // written first and registered by its path.
        Uri uri = null;
        // file stays null on Android 10 and later, and that null is what skips the second insert
        // below.
        File file = null;
        OutputStream out;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // The row is inserted before any bytes are written, so MediaStore places the file
                // using RELATIVE_PATH and DISPLAY_NAME.
                out = getContentResolver().openOutputStream(uri);
            } else {
                file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                // The public folder may not exist yet. A file with the same name already there is
                // overwritten by FileOutputStream.
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
            }
            try {
                // Bytes are copied in 8 KB chunks until read returns -1. Each write takes only the
                // count that was actually read.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // The output is closed before the input, even when the copy throws.
                out.close();
            }
        } finally {
            // The input is closed even when opening or writing the output fails.
            in.close();
        }
        if (file != null) {
            // Before Android 10 the row is registered only after the copy has finished, with DATA
            // pointing at the written file.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        }
        // A null URI would silence the default sound instead of setting it.
        if (uri == null) {
            throw new IOException("MediaStore did not register " + name);
        }
        return uri;
    }
}
