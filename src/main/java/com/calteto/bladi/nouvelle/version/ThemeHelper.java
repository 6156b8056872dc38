/*
 * Single lookup of the screen style string, with the fallback supplied by the caller.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Looks up the style the user chose for the screens, kept under "style" in the default shared
 * preferences.
 */
final class ThemeHelper {

    /**
     * Returns the chosen style, or the given default when none was chosen.
     */
    String getStyle(Context context, String defaultStyle) {
        // The default applies only when the key is absent. A stored value, even an empty one, is
        // returned as is.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("style", defaultStyle);
    }
}
