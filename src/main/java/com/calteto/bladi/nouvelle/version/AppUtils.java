/*
 * Gives the screens one init hook that takes a Context; its body is empty, so calls have no
 * effect.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.Context;

/**
 * App-wide set-up that the screens call when they are created. Nothing in the app reads
 * app-wide state, so there is nothing to set up.
 */
final class AppUtils {

    private AppUtils() {
    }

    static void init(Context context) {
    }
}
