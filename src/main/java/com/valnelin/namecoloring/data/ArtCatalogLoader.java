/*
 * Builds the art list from built-in drawable resources and from catalog JSON files named dayN.json
 * in the app's files directory. buildCatalog reads the stored files from the last downloaded index
 * down to 1, so newer days come first. On the first launch it puts the built-in images before
 * them, and on later launches after them. readFile turns a stored file into one string, and
 * parseItems turns a JSON array into ArtItem objects; ArtDownloadTask uses both. If nothing was
 * added, the built-in images become the whole list.
 */
package com.valnelin.namecoloring.data;

import android.content.Context;

import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.namecoloring.util.ArtResources;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtCatalogLoader {

    private static ArtCatalog buildCatalog(Context context, boolean addInternal) {

        // A launch count of 0 or 1 counts as the first launch; from 2 on, built-in images go after
        // the downloaded ones.
        boolean firstLaunch = (AppPreferences.getLaunchCount(context) < 2);

        ArtCatalog catalog = new ArtCatalog();
        ArrayList<ArtItem> items = new ArrayList<>();

        // On the first launch the built-in images lead the list; on later launches the matching
        // block after the file loop adds them at the end instead.
        if (firstLaunch && addInternal) {
            int[] pixelImages = ArtResources.pixelImageIds;

            for (int i = 0; i < pixelImages.length; i++) {
                int resourceId = pixelImages[i];
                ArtItem item = new ArtItem();
                item.setImageUrl("drawable://" + resourceId);
                // Indices 0 to 25 are free, so the first 26 built-in images are not pro and every
                // later one is.
                if (i <= 25) {
                    item.setPro(false);
                } else {
                    item.setPro(true);
                }
                //add to items

                items.add(item);
            }

        }

        int lastDownloadedIndex = AppPreferences.getLastDownloadedIndex(context);

        // Counting down reads day3.json before day2.json and day1.json, so newer items come first.
        // Missing or unreadable files give null and are skipped, and with an index of 0 the loop
        // does not run.
        for (int i = lastDownloadedIndex; i >= 1; i--) {
            String jsonString = readFile(context, "day" + i + ".json");
            if (jsonString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.has("baseUrl")) {
                        // Each file that has baseUrl overwrites the value, so the catalog keeps
                        // the one from the lowest-numbered file that has the key.
                        catalog.setBaseUrl(jsonObject.getString("baseUrl"));
                    }
                    if (jsonObject.has("stitchedArrayList")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("stitchedArrayList");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            // A bad entry is logged and skipped without dropping the rest of the
                            // array.
                            try {
                                JSONObject artObject = jsonArray.getJSONObject(j);
                                ArtItem artItem = new ArtItem();
                                if (artObject.has("drawingImageUrl")) {
                                    artItem.setImageUrl(artObject.getString("drawingImageUrl"));
                                }
                                if (artObject.has("number_type")) {
                                    artItem.setNumberType(artObject.getString("number_type"));
                                }
                                if (artObject.has("is_pro")) {
                                    artItem.setPro(artObject.getBoolean("is_pro"));
                                }
                                //set latest item
                                if (lastDownloadedIndex == i) {
                                    // Only entries from the newest file, the one at
                                    // lastDownloadedIndex, are marked latest.
                                    artItem.setLatest(true);
                                }
                                items.add(artItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A file that cannot be parsed as JSON is logged and skipped, and the loop
                    // moves on to the next lower index.
                    e.printStackTrace();
                }
            }
        }
        if (addInternal && !firstLaunch) {
            int[] pixelImages = ArtResources.pixelImageIds;

            for (int i = 0; i < pixelImages.length; i++) {
                int resourceId = pixelImages[i];
                ArtItem item = new ArtItem();
                item.setImageUrl("drawable://" + resourceId);
                if (i <= 25) {
                    item.setPro(false);
                } else {
                    item.setPro(true);
                }
                //add to items

                items.add(item);
            }

        }

        // Runs only when the list is still empty, for example with addInternal false and no
        // readable catalog files; the built-in images then make up the whole list.
        if (items.size() == 0) {
            //add only internal resources
            int[] pixelImages = ArtResources.pixelImageIds;

            for (int i = 0; i < pixelImages.length; i++) {
                int resourceId = pixelImages[i];
                ArtItem item = new ArtItem();
                item.setImageUrl("drawable://" + resourceId);
                if (i <= 25) {
                    item.setPro(false);
                } else {
                    item.setPro(true);
                }
                //add to items

                items.add(item);
            }
        }

        catalog.setItems(items);

        return catalog;
    }

    /**
     * Public entry point; it always asks buildCatalog to include the built-in images.
     */
    public static ArtCatalog loadCatalog(Context context) {

        return buildCatalog(context, true);
    }


    /**
     * Reads fileName from the app's files directory and joins its lines with no separator, since
     * readLine drops line endings. Returns null when the file is missing or a read fails;
     * buildCatalog skips a null result.
     */
    public static String readFile(Context context, String fileName) {
        String ret = null;
        try {
            FileInputStream inputStream = new FileInputStream(context.getFilesDir() + "/" + fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String receiveString = "";
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            bufferedReader.close();
            ret = stringBuilder.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Uses the same per-entry parsing as buildCatalog but never sets the latest flag. Failing
     * entries are logged and left out, so the result can be shorter than the array.
     */
    public static ArrayList<ArtItem> parseItems(Context context, JSONArray jsonArray) {
        ArrayList<ArtItem> items = new ArrayList<>();
        try {
            for (int j = 0; j < jsonArray.length(); j++) {
                try {
                    JSONObject artObject = jsonArray.getJSONObject(j);
                    ArtItem artItem = new ArtItem();
                    if (artObject.has("drawingImageUrl")) {
                        artItem.setImageUrl(artObject.getString("drawingImageUrl"));
                    }
                    if (artObject.has("number_type")) {
                        artItem.setNumberType(artObject.getString("number_type"));
                    }
                    if (artObject.has("is_pro")) {
                        artItem.setPro(artObject.getBoolean("is_pro"));
                    }
                    items.add(artItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
