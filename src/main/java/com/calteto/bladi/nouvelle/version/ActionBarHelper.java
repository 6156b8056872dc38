/*
 * Sets up the ActionBarSherlock bar of a screen and routes its home item. A screen resolves its
 * theme id with getThemeId, passes the bar to setupActionBar, and then applyTheme puts the label
 * on both the bar and the activity. updateActionBar repeats the title step when the screen starts
 * again, and handleOptionsItem closes the screen when the home item that setupActionBar enabled is
 * tapped.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by the radio screens. A screen's theme id is the string resource of
 * its label in the manifest, so the theme name is the station name the screen shows.
 */
final class ActionBarHelper {

    /** The style every screen asks ThemeHelper for. */
    static final String CLASSIC_STYLE = "classic";

    private ActionBarHelper() {
    }

    /**
     * Resolves the theme id of the screen: the label resource of the activity, or of the
     * application when the activity has none.
     */
    static int getThemeId(Context context) {
        try {
            // The component is built from the context's own class, so the lookup only matches when
            // the context is an activity declared in the manifest; any other context ends in
            // NameNotFoundException.
            ActivityInfo info = context.getPackageManager()
                    .getActivityInfo(new ComponentName(context, context.getClass()), 0);
            // A label of 0 means none was set, so an activity without its own label gives the
            // application's label instead.
            return info.labelRes != 0 ? info.labelRes : info.applicationInfo.labelRes;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the app name when the package manager does not know the activity.
            return R.string.app_name;
        }
    }

    /**
     * The name of the theme, e.g. "Radio 1", used when the shared text has nothing else to say.
     */
    static String getThemeName(Context context, int themeId) {
        return context.getString(themeId);
    }

    /**
     * Base set-up of the bar. The classic style shows the app icon beside the title; other styles
     * show the logo.
     */
    static void setupActionBar(ActionBar actionBar, boolean homeAsUp, String style) {
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // One flag drives both the up arrow and whether home is clickable, and a clickable home is
        // what lets handleOptionsItem see the home item.
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setHomeButtonEnabled(homeAsUp);
        actionBar.setDisplayShowTitleEnabled(true);
        // Calling equals on the constant keeps a null style safe: null, like any name other than
        // "classic", turns the logo on.
        actionBar.setDisplayUseLogoEnabled(!CLASSIC_STYLE.equals(style));
    }

    /**
     * Shows the theme name as the title of the bar and of the activity.
     */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        activity.setTitle(themeId);
        actionBar.setTitle(themeId);
    }

    /**
     * Puts the theme name back on the bar when the screen starts again. A screen without a bar
     * passes null, which is ignored.
     */
    static void updateActionBar(ActionBar actionBar, int themeId) {
        if (actionBar != null) {
            actionBar.setTitle(themeId);
        }
    }

    /**
     * Handles the items the screens leave to it: the home item closes the screen. Returns true
     * when the item was consumed.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
