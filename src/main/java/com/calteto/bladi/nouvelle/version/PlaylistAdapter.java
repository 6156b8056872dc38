/*
 * Feeds a Playlist to a ListView through BaseAdapter. It reads the playlist live on every call
 * rather than keeping a copy of its tracks, so any change to the playlist shows once
 * notifyDataSetChanged runs.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a playlist, each made from the screen's row layout: the track title in
 * android.R.id.text1 and, on the current row only, the playlist's playback state in
 * android.R.id.text2. The screens call notifyDataSetChanged after every state change.
 */
class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /**
     * Shows another playlist, or the same one again, in the rows.
     */
    void setPlaylist(Playlist playlist) {
        // Passing the same instance still calls notifyDataSetChanged, which is how a change made
        // to that playlist reaches the rows.
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** A null playlist has no rows. */
    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    /** The AudioItem of the row. */
    @Override
    public Object getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so a row's id changes when tracks before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both text views are rewritten below, so a state left
        // over from another row never stays visible.
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item == null ? "" : item.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                playlist.isCurrentIndex(position) ? playlist.getPlaybackState().name() : "");
        return row;
    }
}
