/*
 * Downloads one catalog JSON file into the app's files directory on a background thread, then
 * downloads each image it lists from the catalog's baseUrl plus the item's image name. The last
 * path segment of the execute argument, such as day4.json, becomes the local file name. On
 * success, the main thread stores the day number parsed from that name as the last downloaded
 * index and passes the name to the callback. That index is where ArtCatalogLoader starts when it
 * reads the stored files.
 */
package com.valnelin.namecoloring.data;

import android.content.Context;
import android.os.AsyncTask;

import com.valnelin.namecoloring.util.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtDownloadTask extends AsyncTask<String, Integer, String> {

    private Context context;

    private final DownloadCallback callback;

    public ArtDownloadTask(Context context, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * For a URL ending in /day4.json the local name is day4.json; only sUrl[0] is used.
     */
    protected String fetchCatalog(String... sUrl) {
        int lastIndex = sUrl[0].lastIndexOf("/");

        String fileName = sUrl[0].substring(lastIndex + 1, sUrl[0].length());


        //download json file
        boolean downloaded = fileName.equals(downloadToFile(sUrl[0], fileName));

        // The timestamp is stored under the file name whether or not the download succeeded.
        AppPreferences.setLongPref(context, fileName, System.currentTimeMillis());

        //check if the file was downloaded
        String file = downloaded ? fileName : null;
        if (file != null) {
            ArtCatalog catalog = new ArtCatalog();
            try {
                // Parses the copy just written to disk, not the network stream.
                JSONObject jsonObject = new JSONObject(ArtCatalogLoader.readFile(context, fileName));
                if (jsonObject.has("baseUrl")) {
                    catalog.setBaseUrl(jsonObject.getString("baseUrl"));
                }
                if (jsonObject.has("stitchedArrayList")) {
                    ArrayList<ArtItem> items = new ArrayList<>();
                    items.addAll(ArtCatalogLoader.parseItems(context, jsonObject.getJSONArray("stitchedArrayList")));
                    // Each image is saved under its imageUrl value as the file name.
                    // downloadToFile refuses names that resolve outside the files directory, and
                    // image results do not change the returned value.
                    for(int i = 0; i < items.size(); i++){
                        downloadToFile(catalog.getBaseUrl() + "/" + items.get(i).getImageUrl(), items.get(i).getImageUrl());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Returns null when the JSON file was not downloaded whole, even if a copy from an earlier
        // run is on disk.
        return file;

    }

    @Override
    protected String doInBackground(String... sUrl) {
        return fetchCatalog(sUrl);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread after doInBackground; a null result does nothing.
        notifyResult(result);
    }

    protected void notifyResult(String result) {
        if (result != null) {
            // the index sits between the three-letter prefix and the extension, as in dayN.json
            int fileIndex = Integer.parseInt(result.substring(3, result.indexOf(".")));
            // For day12.json, substring(3, 5) gives 12, which becomes the index buildCatalog
            // counts down from.
            AppPreferences.setLastDownloadedIndex(context, fileIndex);
            if (callback != null) {
                callback.onDownloaded(result);
            }
        }
        super.onPostExecute(result);
    }


    /**
     * Returns fileName on success, null on cancel, or an error text; only the catalog's result is
     * checked.
     */
    private String downloadToFile(String sUrl, String fileName) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            File baseDir = context.getFilesDir();
            File target = new File(baseDir, fileName);
            // Both paths are resolved canonically, so a name such as ../x is refused before any
            // connection is opened.
            if (!isInsideDir(baseDir, target)) {
                return "Invalid file name " + fileName;
            }

            URL url = new URL(sUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // used for the download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(target);

            // Copies 4096 bytes at a time. Progress for 2048 of 8192 bytes is 2048*100/8192 = 25,
            // and total is a long so total*100 does not overflow int on large files.
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    // On cancel the stream is closed and null is returned; the finally block still
                    // closes the output and disconnects.
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any exception, including a malformed URL, becomes its text, which differs from
            // fileName and so counts as a failure in fetchCatalog.
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return fileName;
    }

    /**
     * Adding a trailing separator to the base keeps a sibling such as /data/files2 from matching
     * /data/files. An IOException while resolving a path is caught by downloadToFile and returned
     * as text.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Receives the saved catalog file name after a successful download, on the main thread.
     */
    public interface DownloadCallback {
        void onDownloaded(String fileName);
    }

}
