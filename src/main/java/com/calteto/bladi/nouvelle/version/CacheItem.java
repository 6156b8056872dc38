/*
 * Stores one cache entry in two formats: as a Parcelable to pass it in an Intent or Bundle, and
 * through DataOutputStream and DataInputStream for the cache file. Both formats hold the same five
 * fields, written and read back in the same order.
 */
package com.calteto.bladi.nouvelle.version;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One cache entry: the URI it stands for, the path of its file, whether that file is cached, its
 * state and the saved playback progress. The map fills the fields; an unknown URI gets empty().
 */
public class CacheItem implements Parcelable {
    /**
     * The URI the entry is keyed by; empty for the neutral entry.
     */
    String localUri;
    /**
     * Starts empty, not null, so writeTo can write a fresh entry.
     */
    String filePath = "";
    boolean cached;
    CacheState status = CacheState.NONE;
    int progress;

    CacheItem(String localUri) {
        this.localUri = localUri;
    }

    /**
     * The neutral entry: no file, not cached, NONE.
     */
    static CacheItem empty() {
        return new CacheItem("");
    }

    public boolean isCached() {
        return cached;
    }

    public CacheState getStatus() {
        return status;
    }

    void writeTo(DataOutputStream out) throws IOException {
        // writeUTF cannot take null, so both strings must be set before writing.
        out.writeUTF(localUri);
        out.writeUTF(filePath);
        out.writeBoolean(cached);
        // The state is saved by name; a name that no longer exists makes valueOf in readFrom throw
        // IllegalArgumentException.
        out.writeUTF(status.name());
        out.writeInt(progress);
    }

    /**
     * Reads the fields in exactly the order writeTo wrote them, so the stream must sit at the
     * start of an entry.
     */
    static CacheItem readFrom(DataInputStream in) throws IOException {
        CacheItem item = new CacheItem(in.readUTF());
        item.filePath = in.readUTF();
        item.cached = in.readBoolean();
        item.status = CacheState.valueOf(in.readUTF());
        item.progress = in.readInt();
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(localUri);
        out.writeString(filePath);
        // The flag goes out as 1 or 0, and the Parcel constructor reads any non-zero value as
        // true.
        out.writeInt(cached ? 1 : 0);
        out.writeString(status.name());
        out.writeInt(progress);
    }

    /**
     * Must read the fields in the order writeToParcel wrote them.
     */
    CacheItem(Parcel in) {
        localUri = in.readString();
        filePath = in.readString();
        cached = in.readInt() != 0;
        status = CacheState.valueOf(in.readString());
        progress = in.readInt();
    }

    public static final Parcelable.Creator<CacheItem> CREATOR = new Parcelable.Creator<CacheItem>() {
        @Override
        public CacheItem createFromParcel(Parcel in) {
            return new CacheItem(in);
        }

        @Override
        public CacheItem[] newArray(int size) {
            return new CacheItem[size];
        }
    };
}
