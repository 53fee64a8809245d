/*
 * Makes grayscale copies of bitmaps by drawing the source through a zero-saturation color matrix
 * onto a new bitmap of the same size, leaving the source unchanged.
 */
package com.valnelin.namecoloring.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class BitmapUtil {

    /**
     * Returns a new ARGB_8888 copy of the bitmap with its saturation taken to 0.
     */
    public static Bitmap toGray(Bitmap bitmap) {
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // Drawing at 0,0 covers the whole copy because both bitmaps have the same dimensions.
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }
}
