/*
 * Shows the stickers of one category as a grid of toggleable cells and returns the image paths the
 * user checked. The category name ("filename") and JSON path arrive from StickerCategoryActivity.
 * loadStickers first searches StickerCache.stickerMaps for a map keyed by that name and downloads
 * through StickerLoader only on a miss; a successful download adds a one-entry map to the cache.
 * showStickers binds the list, or finishes when it is empty. The adapter keeps checked states by
 * position, and onDoneClick turns them into getImage1 strings returned under "StickerpathList"
 * with RESULT_OK.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ads.helper.AdManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.gallerywithstickerlibrary.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StickerSelectionActivity extends Activity {

	/**
	 * filename holds the category name and is the lookup key in StickerCache.stickerMaps; jsonPath
	 * is the download address used on a cache miss.
	 */
	String filename, jsonPath;
	protected ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	ArrayList<Sticker> stickers;
	StickerLoader loader;
	private GridView gridView;
	private StickerSelectionAdapter adapter;
	private com.bumptech.glide.request.RequestOptions loadingPlaceholder;
	private Toast toast;
	private boolean landscape;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		landscape = getIntent().getBooleanExtra(
				"sticker_lib_orientation", false);
		if (landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.gallery_lib_activity_sticker_selection_list);
		loadingPlaceholder = new com.bumptech.glide.request.RequestOptions();
		loadingPlaceholder
				.placeholder(R.drawable.gallery_lib_loading_white);
		toast = createNoNetworkToast();
		filename = getIntent().getStringExtra("filename");
		jsonPath = getIntent().getStringExtra("jsonPath");
		Log.e("RV", jsonPath);

		gridView = (GridView) findViewById(R.id.gridStickersCategory);

		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_loading)
				.showImageOnFail(R.drawable.ic_loading)
				.cacheInMemory(true).build();

		loader = new StickerLoader();
		// Tapping a cell does nothing; selection happens only through each cell's ToggleButton.
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {

			}

		});
		// This can finish the activity immediately when the list is empty; the view lookups below
		// still run.
		loadStickers(filename, jsonPath);

		backImage = (ImageView) findViewById(R.id.imageviewback);
		doneImage = (ImageView) findViewById(R.id.imageviewDone);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		backButtonRes = getIntent().getIntExtra(
				"back_button", 0);
		doneButtonRes = getIntent().getIntExtra(
				"done_button", 0);
		topBarRes = getIntent().getIntExtra("top_bar", 0);
		// Unlike the category screen, all three resources must be non-zero before any custom image
		// is applied.
		if (backButtonRes != 0 && doneButtonRes != 0 && topBarRes != 0) {
			backImage.setImageResource(backButtonRes);
			doneImage.setImageResource(doneButtonRes);
			topBar.setBackgroundResource(topBarRes);
		}
		if (AdManager.isReady(getApplication())) {
			AdManager.showAd();
		}
	}

	/**
	 * Shows an ad if one is ready, then always closes without setting a result.
	 */
	public void onBackPress(View view) {
		if (AdManager.isReady(getApplication())) {
			AdManager.showAd();
		}
		finish();
	}

	/**
	 * When an ad is ready, it is shown instead of closing; back closes the screen only when no ad
	 * is ready.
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
	 * Scans the cached maps in order, and the first one containing the category name wins. For
	 * example, with a cache of [{"Love": …}, {"Fun": …}] and the filename "Fun", the second map is
	 * used and nothing is downloaded.
	 */
	private void loadStickers(String filename, String jsonPath) {
		// A null or empty cache always leads to a download.
		if (StickerCache.stickerMaps != null && StickerCache.stickerMaps.size() > 0) {
			boolean found = false;
			for (int index = 0; index < StickerCache.stickerMaps.size(); index++) {
				HashMap<String, ArrayList<Sticker>> stickerMap = StickerCache.stickerMaps
						.get(index);
				if (stickerMap.containsKey(filename)) {
					stickers = stickerMap.get(filename);
					found = true;
					break;
				}
			}
			if (found) {
				// not to download the data...load from cache.
				showStickers();
			} else {
				fetchStickers(filename, jsonPath);
			}
		} else {
			// no data exist. download the data.
			fetchStickers(filename, jsonPath);

		}

	}

	@SuppressLint("ShowToast") private Toast createNoNetworkToast() {
		Toast toast = Toast.makeText(this, getString(R.string.check_ntwrk),
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

	/**
	 * Each successful download appends a new single-key map, so the cache gains one entry per
	 * category fetched.
	 */
	private void fetchStickers(String categoryName, String jsonPath) {
		loader.load(this, new StickerLoader.LoadListener() {
			@Override
			public void onStickersLoaded(String category,
					ArrayList<Sticker> stickers) {
				// Stored on the activity because showStickers reads the field, not the callback
				// argument.
				StickerSelectionActivity.this.stickers = stickers;
				HashMap<String, ArrayList<Sticker>> stickerMap = new HashMap<String, ArrayList<Sticker>>();
				stickerMap.put(category, stickers);
				StickerCache.stickerMaps.add(stickerMap);
				showStickers();
			}

			@Override
			public void onNoNetwork() {
				// Without a connection there is nothing to show, so the screen closes after the
				// toast.
				toast.show();
				finish();
			}

			@Override
			public void onLoadError() {
				// A download failure closes the screen without a message.
				finish();
			}

			@Override
			public void onCategoriesLoaded(ArrayList<StickerCategory> categories) {
				// not used.
			}
		}, categoryName, jsonPath);
	}

	/**
	 * A null or empty list hides the grid and closes the activity; otherwise a new adapter is
	 * bound to the list.
	 */
	private void showStickers() {
		gridView.setVisibility(View.VISIBLE);
		if (stickers != null && stickers.size() > 0) {
			adapter = new StickerSelectionAdapter(this, stickers);
			gridView.setAdapter(adapter);
		}
		if (stickers == null || stickers.isEmpty()) {
			gridView.setVisibility(View.INVISIBLE);
			finish();

		}
	}

	/**
	 * Collects getImage1 of every checked sticker in grid order. For example, if positions 0 and 2
	 * of three are checked, two paths are returned. With nothing checked, the screen stays open
	 * and shows a prompt.
	 */
	public void onDoneClick(View v) {
		// Before the list is bound nothing can be ticked, so the prompt shows.
		ArrayList<Sticker> selectedStickerObjectList = adapter == null ? new ArrayList<Sticker>()
				: adapter.getSelectedStickers();
		ArrayList<String> selectedStickerList = new ArrayList<String>();
		if (selectedStickerObjectList.size() > 0) {
			for (int i = 0; i < selectedStickerObjectList.size(); i++) {
				selectedStickerList.add(selectedStickerObjectList.get(i)
						.getImage1());
			}
			if (selectedStickerList.size() < 1) {
				selectedStickerList.clear();
				selectedStickerList = null;
			}
			// StickerCategoryActivity receives this under request code 1001 and forwards the list
			// to its own caller.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("StickerpathList",
					selectedStickerList);
			setResult(RESULT_OK, returnIntent);
			if (AdManager.isReady(getApplication())) {
				AdManager.showAd();
			}
			finish();
		} else {
			Toast.makeText(this, R.string.please_select_stickers,
					Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Backs the grid, with one toggle per sticker; the checked state is kept here rather than in
	 * the recycled views.
	 */
	public class StickerSelectionAdapter extends BaseAdapter {
		Context context;
		ArrayList<Sticker> stickers;
		/**
		 * Maps each position to its checked flag; positions never toggled read as false.
		 */
		SparseBooleanArray checkedStates;
		LayoutInflater inflater;

		public StickerSelectionAdapter(Context context,
				ArrayList<Sticker> stickers) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			checkedStates = new SparseBooleanArray();
			this.stickers = stickers;
		}

		/**
		 * A single listener is shared by every toggle and finds its position through the tag set
		 * in getView.
		 */
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkedStates.put((Integer) buttonView.getTag(), isChecked);
			}
		};

		/**
		 * Walks every position in order, so the selection keeps the grid's order.
		 */
		public ArrayList<Sticker> getSelectedStickers() {
			ArrayList<Sticker> selectedStickers = new ArrayList<Sticker>();
			for (int i = 0; i < stickers.size(); i++) {
				if (checkedStates.get(i)) {
					selectedStickers.add(stickers.get(i));
				}
			}
			return selectedStickers;
		}

		@Override
		public int getCount() {
			return stickers.size();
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

			if (view == null) {
				view = inflater.inflate(
						R.layout.gallery_lib_sticker_row_multiphoto_item, null);
			}
			ToggleButton toggle = (ToggleButton) view
					.findViewById(R.id.toggleButton1);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
			// Stickers parsed from an entry without a "url" have a null image1, so no image is
			// requested for them.
			if (stickers.get(position).getImage1() != null) {
				com.bumptech.glide.Glide
						.with(context)
						.applyDefaultRequestOptions(loadingPlaceholder)
						.load(stickers.get(position).getImage1())
						.error(com.bumptech.glide.Glide.with(context).load(
								stickers.get(position).getImage2()))
						.into(imageView);
			}
			// The tag is updated before setChecked, so if a recycled toggle still carries
			// checkListener, the write lands on this position, with its own stored value, rather
			// than on the previous one.
			toggle.setTag(position);
			toggle.setChecked(checkedStates.get(position));
			toggle.setOnCheckedChangeListener(checkListener);
			return view;
		}
	}

	private int backButtonRes;
	private int doneButtonRes;
	private int topBarRes;
	private ImageView backImage;
	private ImageView doneImage;
	private RelativeLayout topBar;

}
