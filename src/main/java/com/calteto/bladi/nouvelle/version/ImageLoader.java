/*
 * Decodes a drawable in two passes: the first reads only its size, and the second decodes it with
 * the largest power-of-two sample size that still leaves both sides at least as large as the
 * display. The result is set directly on the ImageView.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Loads a screen's background image into its ImageView, decoded no larger than the display
 * needs, so the large picture costs little memory.
 */
final class ImageLoader {

    private ImageLoader() {
    }

    static void load(ImageView view, Resources resources, int drawableRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, drawableRes, options);
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int sampleSize = 1;
        // Halve while both halves still cover the display.
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            // Example: a 2000x3000 image on a 480x800 display reaches 2 (1000x1500). Going to 4
            // would give 500x750, which is shorter than 800, so the loop stops.
            sampleSize *= 2;
        }
        // The flag must be cleared, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        view.setImageBitmap(BitmapFactory.decodeResource(resources, drawableRes, options));
    }
}
