/*
 * A set of static hooks, one per activity callback, which the screens call from their own
 * lifecycle methods. Every body is empty, so a call currently changes nothing, and no hook depends
 * on another being called first.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Lifecycle hooks the screens call at the same place of the matching activity callback. Nothing
 * in the app needs to follow the screens, so the hooks keep nothing.
 */
final class LifecycleHelper {

    private LifecycleHelper() {
    }

    /**
     * Called before super.onBackPressed, while the screen is still in front.
     */
    static void onBackPressed(Activity activity) {
    }

    /**
     * Called at the end of onCreate with the layout that holds the list and the controls.
     */
    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    /**
     * This hook and those below take the activity and run at the same point of the matching
     * callback; none of them reads it.
     */
    static void onStart(Activity activity) {
    }

    /**
     * Called after super.onRestart, only by screens whose playlist is expanded.
     */
    static void onRestart() {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }
}
