package com.calteto.bladi.nouvelle.version;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Follows the screens through their lifecycle: which screen is in front and how many are
 * started. The screens call each hook at the same place of the matching activity callback.
 */
final class LifecycleHelper {

    /** The screen between onResume and onPause, or null. */
    static Activity resumedActivity;
    /** Screens between onStart and onStop. */
    static int startedCount;

    private LifecycleHelper() {
    }

    /**
     * Called before super.onBackPressed, while the screen is still in front. Nothing is kept
     * for it.
     */
    static void onBackPressed(Activity activity) {
    }

    /**
     * Called at the end of onCreate with the layout that holds the list and the controls.
     * Nothing is kept for it.
     */
    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
        startedCount++;
    }

    /**
     * Called after super.onRestart, only by screens whose playlist is expanded. Nothing is kept
     * for it.
     */
    static void onRestart() {
    }

    static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    static void onPause(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    static void onStop(Activity activity) {
        startedCount--;
    }

    static void onDestroy(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }
}
