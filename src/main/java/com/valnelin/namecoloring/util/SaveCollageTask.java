/*
 * Saves a colored picture and its project in the background. onPreExecute shows a LoadingDialog on
 * the UI thread, so the context must be an Activity. doInBackground writes the bitmap as a JPEG,
 * registers it in MediaStore, and saves a Project with that image path and each region's fill
 * state through ArtFileIo.saveArt. onPostExecute hands the project file to the listener and
 * dismisses the dialog.
 */
package com.valnelin.namecoloring.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.valnelin.namecoloring.model.Project;
import com.valnelin.namecoloring.model.Region;
import com.valnelin.numbercoloring.R;

import java.io.File;
import java.io.FileOutputStream;

public class SaveCollageTask extends AsyncTask<Void, Void, Void> {
    private final Bitmap bitmap;
    private final String imagePath;
    private final Region[] pieces;
    private final Context context;
    private File projectFile;
    /**
     * Assigned inside saveBitmap and read afterward in doInBackground, so saveBitmap has to run
     * first.
     */
    private File savedFile;
    private LoadingDialog loadingDialog;
    private OnSaveListener callback;
    private final String projectPath;
    private final String coloredImagePath;

    public interface OnSaveListener {
        public void onSaved(File file);
    }

    public SaveCollageTask(Context ctx, Bitmap bitmap, String imagePath, String coloredImagePath, Region[] pieces, String projectPath, OnSaveListener callback) {
        this.bitmap = bitmap;
        this.imagePath = imagePath;
        this.pieces = pieces;
        this.context = ctx;
        this.callback = callback;
        this.projectPath = projectPath;
        this.coloredImagePath = coloredImagePath;
    }

    @Override
    protected void onPreExecute() {
        loadingDialog = new LoadingDialog((Activity) context);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... args) {
        // Save the bitmap
        saveBitmap(context, bitmap, coloredImagePath);

        // Save the project file
        Project project = new Project();
        project.setName(imagePath);
        // savedFile is assigned before the write is attempted, so it is non-null here even when
        // saveBitmap returned false.
        project.setPath(savedFile.getAbsolutePath());
        // colors[i] holds the fill state of pieces[i], so the saved order follows the regions
        // array.
        int[] colors = new int[pieces.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = pieces[i].getFillState();
        }

        project.setColors(colors);
        projectFile = ArtFileIo.saveArt(context, project, projectPath);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The listener is skipped when saveArt returned null, but the dialog is still dismissed.
        if (projectFile != null && callback != null) {
            callback.onSaved(projectFile);
        }
        loadingDialog.dismiss();
        super.onPostExecute(result);
    }

    private boolean saveBitmap(Context ctx, Bitmap bitmap, String filePath) {
        // Save the bitmap
        File path = new File(ArtResources.getTempColoredDir(ctx));
        if (!path.exists()) {
            path.mkdirs();
        }

        // A null or empty path produces a name of the app_name string, the current milliseconds
        // and ".jpg" inside the temp_colored folder.
        if (TextUtils.isEmpty(filePath)) {
            String fileName = context.getString(R.string.app_name) + System.currentTimeMillis() + ".jpg";
            savedFile = new File(path, fileName);
        } else {
            savedFile = new File(filePath);
        }
        try {
            // try-with-resources closes the stream even if compress throws, and quality 100 gives
            // maximum JPEG quality.
            try (FileOutputStream out = new FileOutputStream(savedFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            ContentValues content = new ContentValues();
            content.put(MediaStore.Images.ImageColumns.DATA, savedFile.getPath());
            // Read after the stream is closed, so the file's last-modified time reflects the
            // finished write.
            content.put(MediaStore.Images.ImageColumns.DATE_TAKEN, savedFile.lastModified());

            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
            context.getContentResolver().notifyChange(Uri.parse("file://" +
                    savedFile.getPath()), null);
        } catch (Exception e) {
            // Any failure in writing or in the MediaStore insert is logged and reported as false.
            Log.v("pixelapp", "Error saving collage", e);
            return false;
        }
        return true;
    }
}
