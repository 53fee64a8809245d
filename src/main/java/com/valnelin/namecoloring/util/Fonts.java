/*
 * Supplies typefaces: a shared light sans-serif and a pixel font read from the app's assets.
 */
package com.valnelin.namecoloring.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Manage supported fonts
 */
public class Fonts {

    public static final Typeface sansSerifLight = Typeface.create("sans-serif-light", Typeface.NORMAL);

    public static Typeface loadPixelFont(Context context) {
        // Builds a new Typeface on every call.
        return Typeface.createFromAsset(context.getAssets(), "pixel_font.ttf");
    }
}
