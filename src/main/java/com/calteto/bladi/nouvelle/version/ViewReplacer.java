package com.calteto.bladi.nouvelle.version;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replaces an on-screen view with an inflated layout at the
 * same position in its parent.
 */
public final class ViewReplacer {
    /**
     * Returns null and leaves the hierarchy untouched if the view is null, has no parent, or no
     * inflater is available.
     */
    public static View replaceView(final View view, final int layout) {
        View newView = null;

        if (view != null) {
            final LayoutInflater inflater = (LayoutInflater) view.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                final ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    final int index = parent.indexOfChild(view);
                    // the new view takes the old view's index
                    parent.removeView(view);

                    // Passing the parent with attachToRoot false gives the layout matching
                    // LayoutParams without adding it, so addView can put it at the saved index.
                    newView = inflater.inflate(layout, parent, false);
                    parent.addView(newView, index);
                }
            }
        }

        return newView;
    }
}
