/*
 * Downloads one JSON document on an AsyncTask and turns it into categories or stickers for a
 * LoadListener. load checks connectivity, records the listener and category, and runs
 * DownloadTask. The task shows a LoadingDialog, reads the response into a string in the
 * background, then dismisses the dialog and calls parseAndDeliver. The category name picks the
 * parser: "Index" (in any case) yields StickerCategory objects, and anything else yields Sticker
 * objects reported under that name. Listener and category are instance fields, so each load
 * replaces the values from the previous one.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerLoader {

	private LoadListener listener;
	private String category;
	private LoadingDialog progressDialog;
	DownloadTask task;

	public void load(Context context, LoadListener listener, String category,
			String jsonPath) {
		this.listener = listener;
		if (isNetworkAvailable(context)) {
			try {
				// An empty path or category starts nothing, and no listener method is called.
				if (!TextUtils.isEmpty(jsonPath) && !TextUtils.isEmpty(category)) {
					task = new DownloadTask(context, listener);
					this.category = category;
					task.execute(jsonPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.listener.onNoNetwork();
		}
	}

	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	public void parseAndDeliver(Context context, LoadListener listener, String json) {
		this.listener = listener;
		// The category compared here is the one set by load just before the task started.
		if (category.equalsIgnoreCase("Index")) {
			ArrayList<StickerCategory> categories = parseCategories(json);
			// An empty parse result calls no listener method at all.
			if (categories != null && categories.size() > 0) {
				this.listener.onCategoriesLoaded(categories);
			}
		} else {
			ArrayList<Sticker> stickers = parseStickers(json);
			if (stickers != null && stickers.size() > 0) {
				this.listener.onStickersLoaded(category, stickers);
			}
		}
	}

	/**
	 * The callbacks a caller implements: one per kind of parsed result, plus one each for download
	 * failure and missing connection.
	 */
	public interface LoadListener {
		void onCategoriesLoaded(ArrayList<StickerCategory> categories);

		void onStickersLoaded(String category, ArrayList<Sticker> stickers);

		void onLoadError();

		void onNoNetwork();

	}

	public class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;

		public DownloadTask(Context context, LoadListener listener) {
			this.context = context;
			StickerLoader.this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The context must be an Activity for this cast; the dialog appears before
			// doInBackground begins.
			progressDialog = new LoadingDialog((Activity) context);
		}

		@Override
		protected String doInBackground(String... sUrl) {
			try {
				URL url = new URL(sUrl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				try (InputStream input = new BufferedInputStream(url.openStream(),
						8192)) {
					// Reads in 1024-byte chunks through an 8192-byte buffer.
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					ByteArrayOutputStream builder = new ByteArrayOutputStream();
					while ((count = input.read(data)) != -1) {
						// responses of 1 MB or more are given up as empty
						if (total >= 1024 * 1024) {
							return "";
						}
						total += count;
						builder.write(data, 0, count);
					}
					// Decoded once as a whole, so a character split between chunks stays intact.
					return builder.toString("UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// null is returned, so onPostExecute reports the error on the main thread.
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (data != null) {
				// A null result is skipped, but "" still reaches the parser, where the JSON error
				// is swallowed and an empty list results.
				parseAndDeliver(context, listener, data);
			} else {
				listener.onLoadError();
			}
			super.onPostExecute(data);
		}
	}

	/**
	 * Requires a top-level "base"; each element's icon, name and url are optional. base,
	 * imagebase1 and imagebase2 are copied from the top level into every category, so a missing
	 * imagebase1 throws at the first element and an empty list is returned.
	 */
	public static ArrayList<StickerCategory> parseCategories(String json) {
		ArrayList<StickerCategory> categories = new ArrayList<StickerCategory>();
		try {
			JSONObject root = new JSONObject(json);
			if (root.has("base")) {
				JSONArray array = root.getJSONArray("categories");
				for (int index = 0; index < array.length(); index++) {
					JSONObject object = array.getJSONObject(index);
					StickerCategory category = new StickerCategory();
					if (object.has("icon")) {
						category.setIcon(object.getString("icon"));
					}
					if (object.has("name")) {
						category.setName(object.getString("name"));
					}
					if (object.has("url")) {
						category.setUrl(object.getString("url"));
					}
					
					category.setBase(root.getString("base"));

					category.setImageBase1(root.getString("imagebase1"));
					category.setImageBase2(root.getString("imagebase2"));
					categories.add(category);
				}
			}
		} catch (Exception exception) {
			// no error handling
		}
		return categories;
	}

	/**
	 * Requires a top-level "imagebase1"; each sticker gets imagebase1 + url and imagebase2 + url.
	 * For example, "a/" + "s1.png" gives "a/s1.png". An element without a "url" is still added,
	 * with null images.
	 */
	private ArrayList<Sticker> parseStickers(String json) {
		ArrayList<Sticker> stickers = new ArrayList<Sticker>();
		try {
			JSONObject root = new JSONObject(json);
			if (root.has("imagebase1")) {
				JSONArray array = root.getJSONArray("stickers");
				for (int index = 0; index < array.length(); index++) {
					JSONObject object = array.getJSONObject(index);
					Sticker sticker = new Sticker();
					if (object.has("url")) {
						sticker.setImage1(root.getString("imagebase1")
								+ object.getString("url"));
						sticker.setImage2(root.getString("imagebase2")
								+ object.getString("url"));
					}
					stickers.add(sticker);
				}
			}
		} catch (Exception e) {
		}
		return stickers;
	}
}
