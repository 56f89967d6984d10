/*
 * Loads DejaVu Sans faces from the app's assets: the bold face for heading type 5 and the regular
 * face for any other value. Each call creates a new Typeface from the file.
 */
package com.cyribex.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

    public static Typeface loadFontFromAssets(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
    }

    /**
     * 5 is the heading face (bold); the screens pass no other value.
     */
    public static Typeface loadFontFromAssets(Context context, int type) {
        if (type == 5) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans-Bold.ttf");
        }
        return loadFontFromAssets(context);
    }
}
