/*
 * Loads one saved cache map per intent on the IntentService worker thread and reports back by
 * broadcast. Every answer echoes the request's file name, so a receiver can match it to its
 * request. The map comes from AudioCacheMap.readFrom and, on success, travels as a Parcelable
 * extra.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map from the app's private file named in FILENAME, one request at a time on its
 * worker thread, and answers with LOADED (FILENAME and the map in AUDIO_CACHE), CANCELLED or
 * ERROR. A file not written yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {
    public static final String BROADCAST_LOADED    = "com.calteto.bladi.nouvelle.version.AudioCacheLoader.broadcast.LOADED";
    public static final String BROADCAST_CANCELLED = "com.calteto.bladi.nouvelle.version.AudioCacheLoader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR     = "com.calteto.bladi.nouvelle.version.AudioCacheLoader.broadcast.ERROR";
    public static final String EXTRA_AUDIO_CACHE   = "com.calteto.bladi.nouvelle.version.extra.AUDIO_CACHE";
    public static final String EXTRA_FILENAME      = "com.calteto.bladi.nouvelle.version.extra.FILENAME";
    /**
     * Set when the service is stopped while a load runs; that load is then reported CANCELLED.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        // A load still running when this is set finishes reading, then reports CANCELLED instead
        // of LOADED.
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent in) {
        String fileName = in.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap map;
        try {
            // The buffer spares the file many small reads while readFrom reads it field by field.
            DataInputStream din = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
            try {
                map = AudioCacheMap.readFrom(din);
            } finally {
                din.close();
            }
        } catch (FileNotFoundException e) {
            map = new AudioCacheMap();
        } catch (IOException e) {
            e.printStackTrace();
            broadcast(BROADCAST_ERROR, fileName);
            return;
        }
        // Checked only after the read, so a stop during the read still costs the full read, and
        // the map is then dropped.
        if (cancelled) {
            broadcast(BROADCAST_CANCELLED, fileName);
            return;
        }
        Intent intent = new Intent(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_AUDIO_CACHE, map);
        sendBroadcast(intent);
    }

    private void broadcast(String action, String fileName) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
    }
}
