/*
 * Shows sticker categories in a grid and passes the stickers picked in a category back to its
 * caller. onCreate reads the orientation and optional top-bar images from the intent. It then
 * binds categories from StickerCache.categories if that list is already filled, or asks
 * StickerLoader for the "Index" JSON; onCategoriesLoaded stores the result in the cache and builds
 * the grid. Tapping a category starts StickerSelectionActivity with request code 1001, forwarding
 * the styling extras plus the category's name and JSON path. A successful reply carrying
 * "StickerpathList" becomes this activity's own result.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.helper.AdManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.gallerywithstickerlibrary.R;

import java.util.ArrayList;

/**
 * Implements LoadListener so the StickerLoader started in loadCategories reports straight back to
 * this activity.
 */
public class StickerCategoryActivity extends Activity implements
		StickerLoader.LoadListener {

	private StickerLoader loader;
	private CategoryAdapter adapter;
	private GridView gridView;
	protected ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private com.bumptech.glide.request.RequestOptions loadingPlaceholder;
	private Toast toast;

	/**
	 * Set from the "sticker_lib_orientation" extra; it both locks the screen orientation and picks
	 * the grid's column count.
	 */
	private boolean landscape;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A window feature must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		landscape = getIntent().getBooleanExtra(
				"sticker_lib_orientation", false);
		if (landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.gallery_lib_activity_sticker_category);
		// Built once and reused by every no-network path; onStop cancels it.
		toast = createNoNetworkToast();
		loadingPlaceholder = new com.bumptech.glide.request.RequestOptions();
		loadingPlaceholder
				.placeholder(R.drawable.gallery_lib_loading_white);
		// Each resource extra defaults to 0, which the code treats as "not supplied".
		backButtonRes = getIntent().getIntExtra(
				"back_button", 0);
		doneButtonRes = getIntent().getIntExtra(
				"done_button", 0);
		topBarRes = getIntent().getIntExtra("top_bar", 0);

		backImage = (ImageView) findViewById(R.id.imageviewback);
		topBar = (LinearLayout) findViewById(R.id.topBar);

		loader = new StickerLoader();

		// May call finish() when nothing is cached and there is no network; the remaining setup
		// still runs, but the activity then closes.
		loadCategories();
		// Custom images are applied only when both back and done resources were given; topBarRes
		// is used as is.
		if (backButtonRes != 0 && doneButtonRes != 0) {
			backImage.setImageResource(backButtonRes);
			topBar.setBackgroundResource(topBarRes);
		}
		if (AdManager.isReady(getApplication())) {
			AdManager.showAd();
		}
	}

	/**
	 * Shows an ad if one is ready, then finishes in every case.
	 */
	public void onBackPress(View view) {
		if (AdManager.isReady(getApplication())) {
			AdManager.showAd();
		}
		finish();
	}

	private void loadCategories() {
		// A non-empty cache is bound directly, so no network is needed on later visits.
		if (StickerCache.categories != null && StickerCache.categories.size() > 0) {
			// data already parsed ....bind it.
			populateGrid();
		} else {
			// data to be parsed from server.
			if (!isNetworkAvailable()) {
				// means not connected.
				toast.show();
				// With no cached data and no connection there is nothing to show, so the screen
				// closes after the toast.
				finish();
			} else {
				// The category name "Index" makes StickerLoader.parseAndDeliver parse the reply as
				// a category list and call onCategoriesLoaded.
				loader.load(this, this, "Index",
						"http://stickers.example/index.json");
			}
		}

	}

	@SuppressLint("ShowToast") private Toast createNoNetworkToast() {
		Toast toast = Toast.makeText(this,
				getString(R.string.check_ntwrk),
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

	/**
	 * A null NetworkInfo means no active network, which counts as unavailable.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();

	}

	@Override
	protected void onStop() {
		// Cancelling stops the long toast from lingering once the activity is no longer visible.
		toast.cancel();
		super.onStop();
	}



	/**
	 * When an ad is ready, the ad is shown and super is not called, so the activity stays open;
	 * back only closes it when no ad is ready.
	 */
	@Override
	public void onBackPressed() {
		if (AdManager.isReady(getApplication())) {
			AdManager.showAd();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * The screen closes only if the connection is gone when this runs; otherwise the error leaves
	 * the screen as it is.
	 */
	@Override
	public void onLoadError() {

		if (!isNetworkAvailable()) {
			toast.show();
			finish();
		}
	}

	@Override
	public void onCategoriesLoaded(ArrayList<StickerCategory> data) {
		// Caching the list lets loadCategories skip the download the next time this activity
		// starts.
		StickerCache.categories = data;
		populateGrid();
	}

	/**
	 * Reached either from the cache or from onCategoriesLoaded; the grid has 3 columns in
	 * landscape and 2 in portrait.
	 */
	private void populateGrid() {
		gridView = (GridView) findViewById(R.id.gridStickersCategory);
		if (landscape) {
			gridView.setNumColumns(3);
		} else {
			gridView.setNumColumns(2);
		}
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_loading)
				.showImageOnFail(R.drawable.ic_loading)
				.cacheInMemory(true).build();
		// The adapter keeps a reference to this same cached list, so grid positions map one-to-one
		// onto StickerCache.categories.
		adapter = new CategoryAdapter(this, StickerCache.categories);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				String filename, jsonPath;
				// The category name doubles as the key StickerSelectionActivity uses to look up
				// cached stickers.
				filename = StickerCache.categories.get(pos).getName();

				// The JSON path is the index's base followed by the category's url; for example,
				// base "packs/" and url "love.json" give "packs/love.json".
				jsonPath = StickerCache.categories.get(pos).getBase()
						+ StickerCache.categories.get(pos).getUrl();
				Intent intent = new Intent(StickerCategoryActivity.this,
						StickerSelectionActivity.class);
				intent.putExtra("back_button", backButtonRes);
				intent.putExtra("done_button", doneButtonRes);
				intent.putExtra("top_bar", topBarRes);
				intent.putExtra("sticker_lib_orientation", landscape);
				intent.putExtra("filename", filename);
				intent.putExtra("jsonPath", jsonPath);
				// The request code 1001 is matched again in onActivityResult.
				startActivityForResult(intent, 1001);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and other request codes fall through without any action.
		if (resultCode == RESULT_OK
				&& requestCode == 1001) {
			try {
				ArrayList<String> selectedStickers = data
						.getStringArrayListExtra("StickerpathList");
				// A null list shows the no-network toast and closes without setting a result.
				if (selectedStickers != null) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra(
							"StickerpathList",
							selectedStickers);
					// Passes the selected sticker paths one level up, under the same extra key.
					setResult(RESULT_OK, returnIntent);
					finish();
				} else {
					toast.show();
					finish();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Left empty because this screen only requests the category index.
	 */
	@Override
	public void onStickersLoaded(String category,
			ArrayList<Sticker> stickers) {
	}

	/**
	 * StickerLoader calls this when it finds no connection before it starts a download.
	 */
	@Override
	public void onNoNetwork() {
		if (!isNetworkAvailable()) {
			toast.show();
			finish();
		}
	}

	/**
	 * Binds one grid cell per category, showing the name plus an icon whose address is imageBase1
	 * + icon, with a second request built from imageBase2 + icon passed into the same chain.
	 */
	public class CategoryAdapter extends BaseAdapter {
		Context context;
		ArrayList<StickerCategory> categories;

		LayoutInflater inflater;

		public CategoryAdapter(Context context,
				ArrayList<StickerCategory> categories) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.categories = categories;
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Recycled cells are reused, and a new cell is inflated only when the grid supplies
			// none.
			if (view == null) {
				view = inflater.inflate(
						R.layout.gallery_lib_sticker_row_category_item, null);
			}
			ImageView imageview = (ImageView) view.findViewById(R.id.imageView1);
			TextView textView = (TextView) view
					.findViewById(R.id.textviewStickername);
			textView.setText(categories.get(position).getName());
			com.bumptech.glide.Glide
					.with(context)
					.applyDefaultRequestOptions(loadingPlaceholder)
					.load(categories.get(position).getImageBase1()
							+ categories.get(position).getIcon())
					.error(com.bumptech.glide.Glide
							.with(context)
							.load(categories.get(position).getImageBase2()
									+ categories.get(position).getIcon()))
					.into(imageview);
			return view;
		}

	}

	/**
	 * Hold the styling resource ids from the intent, which are 0 when absent, so they can be
	 * forwarded to StickerSelectionActivity.
	 */
	private int backButtonRes;
	private int doneButtonRes;
	private int topBarRes;
	private ImageView backImage;
	private LinearLayout topBar;

}
