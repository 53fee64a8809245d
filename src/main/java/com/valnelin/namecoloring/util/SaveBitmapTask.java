/*
 * Writes a bitmap as a JPEG to shared external storage on a background thread and registers it
 * with the media store so gallery apps list it. The constructor records the size, onPreExecute
 * creates the loading dialog on the UI thread, doInBackground writes only when both dimensions are
 * nonzero, and onPostExecute dismisses the dialog, passes the file to the listener and shows a
 * success or failure toast. The saved flag and savedFile carry the result from the worker thread
 * to the UI thread.
 */
package com.valnelin.namecoloring.util;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.valnelin.namecoloring.CustomProvider;
import com.valnelin.numbercoloring.R;

import java.io.File;
import java.io.FileOutputStream;

public class SaveBitmapTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private LoadingDialog progressDialog;
	private boolean saved;
	private OnSavedListener listener;
	private File savedFile;

	private int width;
	private int height;
	private Bitmap bitmap;

	public SaveBitmapTask(Activity activity, Bitmap bitmap) {
		this.activity = activity;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		this.bitmap = bitmap;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new LoadingDialog(activity);
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		if(width !=0 && height !=0) {
			// A zero width or height skips the write, leaving saved false and savedFile null, so
			// the failure toast shows.
			saved = saveToGallery(bitmap);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		if(progressDialog != null) {
			progressDialog.dismiss();
		}

		if(listener != null) {
			listener.onSaved(savedFile);
		}

		if(saved) {
			Toast.makeText(activity, R.string.saved_to_gallery, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.saving_failed, Toast.LENGTH_SHORT).show();
		}

		super.onPostExecute(result);
	}

	private boolean saveToGallery(Bitmap collage) {

		File saveFolder = getSaveDirectory();

		if(!saveFolder.exists()) {
			saveFolder.mkdirs();
		}

		// The millisecond timestamp gives each save its own name.
		String fileName = activity.getString(R.string.app_name) + System.currentTimeMillis() + ".jpg";
		// savedFile is assigned before writing, so the listener still receives it if the write
		// later fails.
		savedFile = new File(saveFolder, fileName);

		try {
			try (FileOutputStream out = new FileOutputStream(savedFile)) {
				// Quality 100 is the highest JPEG setting.
				collage.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			}

			ContentValues values = new ContentValues();

			values.put(MediaStore.Images.Media.DATA, savedFile.getPath());
			// The taken date is the file's modification time, read after the stream has closed.
			values.put(MediaStore.Images.Media.DATE_TAKEN,savedFile.lastModified());

			activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Uri uri = CustomProvider.getFileUri(savedFile);
			activity.getApplicationContext().getContentResolver().notifyChange(uri, null);

			return true;

		} catch (Exception e) {
			// Any exception, including one from the media store insert, turns into a false result
			// and the failure toast.
			Log.v("KM", "Error saving collage", e);

			return false;
		}
	}

	public File getSaveDirectory() {
		File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDir = new File(dcimDir, "Camera");
		File result = null;

		if(cameraDir.exists() && cameraDir.isDirectory()) {
			result = cameraDir;
		} else {

			// Otherwise use the DCIM subfolder holding the most files
			File[] files = dcimDir.listFiles();
			if(files != null && files.length > 0){

				int maxCount = 0;
				for(File file : files) {
					// The strict comparison means a folder with no files is never chosen and a tie
					// keeps the earlier entry: with "Screenshots" holding 4 files and then
					// "Edited" holding 9, "Edited" wins.
					if( file.isDirectory() && file.listFiles() != null &&
							file.listFiles().length > maxCount &&
							!file.getName().equalsIgnoreCase(".thumbnails") &&
							!file.getName().equalsIgnoreCase("Facebook")) {
						maxCount = file.listFiles().length;
						result = file;
					}
				}
			}

			if(result == null) {
				// Used when DCIM has no folder that qualifies.
				result = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			}
		}

		return result;
	}

	public interface OnSavedListener {
		public void onSaved(File file);
	}
}
