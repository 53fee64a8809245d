/*
 * Static catalogue of the bundled pixel-art drawables and their palette sizes, plus the paths of
 * the app's private storage folders. pixelImageIds lists 84 drawable ids. colorCounts maps each of
 * those drawables' entry names to a color count. The directory helpers only build path strings
 * under the app's files directory.
 */
package com.valnelin.namecoloring.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.valnelin.numbercoloring.R;

import java.util.HashMap;

public class ArtResources {
    /**
     * Public static and mutable, so any class can read or replace it; nothing in this class
     * assigns it, so it starts null.
     */
    public static Bitmap cachedBitmap;
    /**
     * Holds 84 drawable ids; each entry name appears as a key in colorCounts in the same order, so
     * adding an image means adding it in both places.
     */
    public static final int[] pixelImageIds = new int[]{
            R.drawable.easy_pixel_01,
            R.drawable.easy_pixel_02,
            R.drawable.medium_pixel_84,
            R.drawable.medium_pixel_85,
            R.drawable.newpixel0,
            R.drawable.newpixel7,
            R.drawable.easy_pixel_03,
            R.drawable.easy_pixel_04,
            R.drawable.medium_pixel_86,
            R.drawable.medium_pixel_87,
            R.drawable.newpixel1,
            R.drawable.newpixel9,
            R.drawable.easy_pixel_05,
            R.drawable.easy_pixel_06,
            R.drawable.medium_pixel_88,
            R.drawable.medium_pixel_89,
            R.drawable.newpixel2,
            R.drawable.newpixel18,
            R.drawable.easy_pixel_07,
            R.drawable.easy_pixel_08,
            R.drawable.medium_pixel_90,
            R.drawable.medium_pixel_91,
            R.drawable.newpixel3,
            R.drawable.newpixel4,
            R.drawable.newpixel5,
            R.drawable.easy_pixel_09,
            R.drawable.medium_pixel_92,
            R.drawable.medium_pixel_93,
            R.drawable.newpixel6,
            R.drawable.newpixel8,
            R.drawable.easy_pixel_11,
            R.drawable.easy_pixel_12,
            R.drawable.medium_pixel_94,
            R.drawable.medium_pixel_95,
            R.drawable.newpixel10,
            R.drawable.newpixel11,
            R.drawable.easy_pixel_13,
            R.drawable.easy_pixel_14,
            R.drawable.medium_pixel_96,
            R.drawable.medium_pixel_97,
            R.drawable.newpixel12,
            R.drawable.newpixel13,
            R.drawable.easy_pixel_15,
            R.drawable.easy_pixel_16,
            R.drawable.medium_pixel_98,
            R.drawable.medium_pixel_99,
            R.drawable.newpixel14,
            R.drawable.newpixel15,
            R.drawable.easy_pixel_17,
            R.drawable.easy_pixel_18,
            R.drawable.easy_pixel_19,
            R.drawable.easy_pixel_20,
            R.drawable.easy_pixel_21,
            R.drawable.easy_pixel_22,
            R.drawable.medium_pixel_100,
            R.drawable.newpixel16,
            R.drawable.newpixel17,
            R.drawable.newpixel19,
            R.drawable.pixel_01,
            R.drawable.pixel_02,
            R.drawable.pixel_03,
            R.drawable.pixel_04,
            R.drawable.pixel_05,
            R.drawable.pixel_08,
            R.drawable.pixel_09,
            R.drawable.pixel_10,
            R.drawable.pixel_11,
            R.drawable.pixel_12,
            R.drawable.pixel_13,
            R.drawable.pixel_14,
            R.drawable.pixel_15,
            R.drawable.pixel_16,
            R.drawable.pixel_17,
            R.drawable.pixel_18,
            R.drawable.pixel_19,
            R.drawable.pixel_20,
            R.drawable.pixel_21,
            R.drawable.pixel_22,
            R.drawable.pixel_23,
            R.drawable.pixel_24,
            R.drawable.pixel_25,
            R.drawable.pixel_26,
            R.drawable.pixel_27,
            R.drawable.pixel_28
    };
    /**
     * Filled once when the class loads. It is not final, so callers can swap in another map.
     */
    public static HashMap<String, Integer> colorCounts = buildColorCounts();

    /**
     * Concatenates the files directory path, the app_name string and a fixed folder, giving
     * "<files>/<app_name>/user_art/" with a trailing slash. The directory is not created here;
     * SaveCollageTask calls mkdirs for the temp folder before writing.
     */
    public static String getUserArtDir(Context ctx) {
        return ctx.getFilesDir() + "/" + ctx.getString(R.string.app_name) + "/user_art/";
    }

    /**
     * Same layout as getUserArtDir with the "projects" folder; the returned string ends in a
     * slash, so a file name can be appended directly.
     */
    public static String getProjectsDir(Context ctx) {
        return ctx.getFilesDir() + "/" + ctx.getString(R.string.app_name) + "/projects/";
    }

    /**
     * Folder that SaveCollageTask writes colored JPEGs into when no explicit path is given.
     */
    public static String getTempColoredDir(Context ctx) {
        return ctx.getFilesDir() + "/" + ctx.getString(R.string.app_name) + "/temp_colored/";
    }

    /**
     * Each call builds a new map with 84 entries whose counts range from 2 to 24. Keys are
     * drawable entry names without the R.drawable prefix. For example, "easy_pixel_06" gives 2 and
     * "newpixel2" gives 24. A name that is not present returns null from get.
     */
    public static HashMap<String, Integer> buildColorCounts() {
        HashMap<String, Integer> colorCounts = new HashMap<String, Integer>();
        colorCounts.put("easy_pixel_01", 3);
        colorCounts.put("easy_pixel_02", 3);
        colorCounts.put("medium_pixel_84", 7);
        colorCounts.put("medium_pixel_85", 7);
        colorCounts.put("newpixel0", 23);
        colorCounts.put("newpixel7", 11);
        colorCounts.put("easy_pixel_03", 3);
        colorCounts.put("easy_pixel_04", 3);
        colorCounts.put("medium_pixel_86", 6);
        colorCounts.put("medium_pixel_87", 8);
        colorCounts.put("newpixel1", 23);
        colorCounts.put("newpixel9", 23);
        colorCounts.put("easy_pixel_05", 3);
        colorCounts.put("easy_pixel_06", 2);
        colorCounts.put("medium_pixel_88", 7);
        colorCounts.put("medium_pixel_89", 6);
        colorCounts.put("newpixel2", 24);
        colorCounts.put("newpixel18", 9);
        colorCounts.put("easy_pixel_07", 3);
        colorCounts.put("easy_pixel_08", 3);
        colorCounts.put("medium_pixel_90", 7);
        colorCounts.put("medium_pixel_91", 7);
        colorCounts.put("newpixel3", 24);
        colorCounts.put("newpixel4", 19);
        colorCounts.put("newpixel5", 16);
        colorCounts.put("easy_pixel_09", 3);
        colorCounts.put("medium_pixel_92", 7);
        colorCounts.put("medium_pixel_93", 6);
        colorCounts.put("newpixel6", 11);
        colorCounts.put("newpixel8", 11);
        colorCounts.put("easy_pixel_11", 3);
        colorCounts.put("easy_pixel_12", 3);
        colorCounts.put("medium_pixel_94", 8);
        colorCounts.put("medium_pixel_95", 6);
        colorCounts.put("newpixel10", 21);
        colorCounts.put("newpixel11", 9);
        colorCounts.put("easy_pixel_13", 8);
        colorCounts.put("easy_pixel_14", 3);
        colorCounts.put("medium_pixel_96", 5);
        colorCounts.put("medium_pixel_97", 8);
        colorCounts.put("newpixel12", 9);
        colorCounts.put("newpixel13", 9);
        colorCounts.put("easy_pixel_15", 3);
        colorCounts.put("easy_pixel_16", 3);
        colorCounts.put("medium_pixel_98", 7);
        colorCounts.put("medium_pixel_99", 7);
        colorCounts.put("newpixel14", 9);
        colorCounts.put("newpixel15", 9);
        colorCounts.put("easy_pixel_17", 3);
        colorCounts.put("easy_pixel_18", 3);
        colorCounts.put("easy_pixel_19", 3);
        colorCounts.put("easy_pixel_20", 3);
        colorCounts.put("easy_pixel_21", 3);
        colorCounts.put("easy_pixel_22", 3);
        colorCounts.put("medium_pixel_100", 8);
        colorCounts.put("newpixel16", 9);
        colorCounts.put("newpixel17", 9);
        colorCounts.put("newpixel19", 9);
        colorCounts.put("pixel_01", 6);
        colorCounts.put("pixel_02", 7);
        colorCounts.put("pixel_03", 8);
        colorCounts.put("pixel_04", 9);
        colorCounts.put("pixel_05", 7);
        colorCounts.put("pixel_08", 6);
        colorCounts.put("pixel_09", 4);
        colorCounts.put("pixel_10", 6);
        colorCounts.put("pixel_11", 11);
        colorCounts.put("pixel_12", 6);
        colorCounts.put("pixel_13", 9);
        colorCounts.put("pixel_14", 5);
        colorCounts.put("pixel_15", 8);
        colorCounts.put("pixel_16", 6);
        colorCounts.put("pixel_17", 11);
        colorCounts.put("pixel_18", 9);
        colorCounts.put("pixel_19", 8);
        colorCounts.put("pixel_20", 8);
        colorCounts.put("pixel_21", 11);
        colorCounts.put("pixel_22", 6);
        colorCounts.put("pixel_23", 7);
        colorCounts.put("pixel_24", 8);
        colorCounts.put("pixel_25", 7);
        colorCounts.put("pixel_26", 7);
        colorCounts.put("pixel_27", 7);
        colorCounts.put("pixel_28", 11);
        return colorCounts;
    }
}
