/*
 * Reports whether the screen height is at most 500 raw pixels. For an Activity it reads the
 * metrics of the window's default display, and for any other context it reads the resources'
 * display metrics.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * A Class for checking whether a screen is considered 'small'.
 */
public final class ScreenHeightChecker {
    public static boolean isSmallScreen(final Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        boolean isSmallScreen = false;

        // A null context skips both lookups and always yields false.
        if (context != null) {
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                final Display display = activity.getWindowManager()
                        .getDefaultDisplay();
                display.getMetrics(metrics);
            } else {
                final Resources resources = context.getResources();
                metrics = new DisplayMetrics();
                if (resources != null) {
                    metrics = resources.getDisplayMetrics();
                }
            }
        }

        if (context != null && metrics != null) {
            // The comparison uses pixels rather than density-independent units and includes the
            // limit, so a height of 500 gives true and 501 gives false.
            isSmallScreen = metrics.heightPixels <= 500;
        }

        return isSmallScreen;
    }
}
