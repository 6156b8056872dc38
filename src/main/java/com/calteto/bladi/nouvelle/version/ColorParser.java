/*
 * Turns a colour string into a packed ARGB int by handing it to Color.parseColor; the class has no
 * instances.
 */
package com.calteto.bladi.nouvelle.version;

import android.graphics.Color;

/**
 * Parses colour strings such as "#bebebe" or "#7f333333".
 */
final class ColorParser {

    private ColorParser() {
    }

    /**
     * @throws IllegalArgumentException if the string is not a colour
     */
    static int parse(String color) {
        return Color.parseColor(color);
    }
}
