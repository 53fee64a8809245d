/*
 * Loads an image at reduced size and turns it upright. It first resolves a file path: the local
 * path wins, then a content URI looked up through the MediaStore DATA column, then the URI's own
 * path. Next it reads only the image bounds and the EXIF orientation to pick a power-of-two sample
 * size, decodes at that size, and finally rotates the result to match the EXIF orientation.
 */
package com.valnelin.namecoloring.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

public class BitmapLoader {
    public static Bitmap loadScaledBitmap(Context ctx, int maxWidth, int maxHeight,
                                          boolean isContent, Uri contentUri, String localPath) {

        String filePath;
        if (null == localPath) {
            if (isContent) {
                String[] filePathColumn = new String[1];
                filePathColumn[0] = MediaStore.Images.Media.DATA;
                // If the query returns no row, filePath stays null, and the decode and EXIF steps
                // below then return null or fall into their catch blocks.
                Cursor imageCursor = ctx.getContentResolver().query(contentUri, filePathColumn, null, null, null);
                filePath = null;
                if (imageCursor.moveToFirst()) {
                    int fileNameIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    filePath = imageCursor.getString(fileNameIndex);
                }
                imageCursor.close();
            } else {
                filePath = contentUri.getPath();
            }
        } else {
            filePath = localPath;

        }


        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, which is
        // what calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int orientation = 0;
        try {
            // Orientation is read before sampling so images rotated 90 or 270 degrees compare
            // their width against maxHeight; a read failure or a null path keeps 0.
            ExifInterface exif = new ExifInterface(filePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            // no action
        }

        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight, orientation);
        // Must be reset before the second decode, or it would again return no bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        // EXIF is read a second time here; a failure or a null path returns the decoded bitmap
        // unrotated.
        return applyExifRotation(bitmap, filePath); // Rotate based on EXIF
    }

    public static Bitmap applyExifRotation(Bitmap bitmap, String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            float rotation = 0;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
            if (rotation != 0) {
                matrix.postRotate(rotation);
                // The rotated copy uses filtering, and the source is recycled right after, so a
                // caller must not use the passed bitmap once a rotated one is returned.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                return rotated;
            } else {
                return bitmap;
            }
        } catch (Exception e) {
        }

        // Reached only when reading EXIF throws; the input bitmap comes back unchanged.
        return bitmap;
    }

    /**
     * For 90 or 270 degree images the height is compared against maxWidth and the width against
     * maxHeight, because they swap after rotation. The smaller rounded ratio is chosen, then
     * snapped down to 16, 8, 4 or 2. Example: 4000 wide by 3000 tall, normal orientation, into
     * 1000 by 1000 gives ratios 3 and 4, so 3, snapped to 2. A ratio can also round to 0 (height
     * 1100 and width 400 into 1000 by 1000), and 0 is returned, which BitmapFactory treats like 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight, int orientation) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (((height > maxWidth || width > maxHeight) && orientation == ExifInterface.ORIENTATION_ROTATE_270)
                || ((height > maxWidth || width > maxHeight) && orientation == ExifInterface.ORIENTATION_ROTATE_90)) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) maxWidth);
            final int widthRatio = Math.round((float) width / (float) maxHeight);
            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        } else if (height > maxHeight || width > maxWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) maxHeight);
            final int widthRatio = Math.round((float) width / (float) maxWidth);
            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        if (inSampleSize >= 16) {
            return 16;
        } else if (inSampleSize >= 8) {
            return 8;
        } else if (inSampleSize >= 4) {
            return 4;
        } else if (inSampleSize >= 2) {
            return 2;
        }
        return inSampleSize;
    }
}
