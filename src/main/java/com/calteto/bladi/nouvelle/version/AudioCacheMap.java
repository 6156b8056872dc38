/*
 * Keeps the audio cache entries in a HashMap keyed by URI and implements CacheStore over it.
 * Readers go through getItem, which never adds an entry and returns CacheItem.empty() for an
 * unknown URI. Every setter goes through entry, which adds an entry on first use. The entries are
 * written in two formats, the file format of writeTo and readFrom and the parcel format of
 * writeToParcel and CREATOR; both start with a count followed by the items.
 */
package com.calteto.bladi.nouvelle.version;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * The cache entries in memory, keyed by URI. A setter creates the entry it names, so a download
 * can be queued for a URI seen for the first time. The map travels to the saver and back from the
 * loader as a Parcelable extra, and the saver and loader write and read it with writeTo/readFrom.
 * Its methods are synchronized, since the sync tasks set entries off the UI thread.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    /**
     * Stands for "no map"; AudioCacheService replaces it with a new map in onCreate.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Guarded by this map's lock. Only readFrom and CREATOR touch it unlocked, and only on a new
     * map that no other thread has yet.
     */
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener callback;

    public AudioCacheMap() {
    }

    /**
     * Callers must hold the lock; every caller is synchronized or sits inside a synchronized
     * block.
     */
    private CacheItem entry(String localUri) {
        CacheItem item = items.get(localUri);
        if (item == null) {
            item = new CacheItem(localUri);
            items.put(localUri, item);
        }
        return item;
    }

    @Override
    public synchronized CacheItem getItem(String localUri) {
        CacheItem item = items.get(localUri);
        // Returns CacheItem.empty() rather than null, so the getters below never check for a
        // missing entry.
        return (item != null ? item : CacheItem.empty());
    }

    @Override
    public synchronized CacheState getStatus(String localUri) {
        return getItem(localUri).status;
    }

    @Override
    public synchronized boolean isCached(String localUri) {
        return getItem(localUri).cached;
    }

    @Override
    public synchronized String getFilePath(String localUri) {
        return getItem(localUri).filePath;
    }

    @Override
    public synchronized String getFileName(String localUri) {
        String filePath = getItem(localUri).filePath;
        // Example: "/sdcard/x/1a2b_song.mp3" gives "1a2b_song.mp3", and an empty path gives "".
        return (filePath.length() > 0 ? new File(filePath).getName() : "");
    }

    /**
     * The same URI always gives the same path: the hash of the URI keeps apart files of the same
     * name, and the name guessed from the URI keeps its extension.
     */
    @Override
    public String createFilePath(String localUri) {
        // Needs no lock because it reads no field. A URI ending in "/song.mp3" maps to the hex of
        // its hashCode, an underscore and "song.mp3", inside the cache folder.
        String name = Integer.toHexString(localUri.hashCode()) + "_" + URLUtil.guessFileName(localUri, null, null);
        return new File(getCacheDirectory(), name).getPath();
    }

    /**
     * The app's folder on the shared storage, where ConnectionState checks the storage is mounted.
     */
    @Override
    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.calteto.bladi.nouvelle.version/cache").getPath();
    }

    @Override
    public synchronized boolean contains(String localUri) {
        return items.containsKey(localUri);
    }

    @Override
    public synchronized void setCallback(CacheListener callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void setProgress(String file, int progress) {
        entry(file).progress = progress;
    }

    @Override
    public void setProgressStatus(String file, int progress, CacheState status) {
        setProgress(file, progress);
        setStatus(file, status);
    }

    @Override
    public void setStatus(String file, CacheState status) {
        CacheListener listener;
        synchronized (this) {
            entry(file).status = status;
            // The listener is read under the lock but called after the lock is released, so a slow
            // listener does not hold up other threads using the map.
            listener = callback;
        }
        if (listener != null) {
            listener.onStatusChanged(file, status);
        }
    }

    @Override
    public synchronized void setCached(String file, boolean isCached) {
        entry(file).cached = isCached;
    }

    @Override
    public synchronized void setFilePath(String file, String filePath) {
        entry(file).filePath = filePath;
    }

    synchronized void writeTo(DataOutputStream out) throws IOException {
        // Layout: an int count, then each item as CacheItem.writeTo writes it; readFrom must read
        // back the same layout.
        out.writeInt(items.size());
        for (CacheItem item : items.values()) {
            item.writeTo(out);
        }
    }

    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // A count of zero or less reads no items, and a repeated URI keeps the last item read.
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = CacheItem.readFrom(in);
            map.items.put(item.localUri, item);
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The entries only; the callback stays with this map.
     */
    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (CacheItem item : items.values()) {
            item.writeToParcel(out, flags);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // Reads in writeToParcel's order. The new map has no callback until setCallback is
            // called.
            for (int count = in.readInt(); count > 0; count--) {
                CacheItem item = new CacheItem(in);
                map.items.put(item.localUri, item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
