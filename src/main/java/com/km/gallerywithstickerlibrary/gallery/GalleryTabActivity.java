/*
 * Builds the file list once in onCreate by walking two public folders recursively, sorts it, and
 * then backs a grid with an adapter that reads that same list. A tap looks up the file by its grid
 * position. The list is filled before the adapter is attached and is not changed afterwards in
 * this class. Glide loads each cell's image.
 */
package com.km.gallerywithstickerlibrary.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.km.gallerywithstickerlibrary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Shows the given title and a grid of the jpg, jpeg and png files under the public DCIM and
 * Pictures folders, newest first. A tap returns RESULT_OK with the file's path under "path".
 */
public class GalleryTabActivity extends AppCompatActivity {

	/**
	 * Files in display order; grid positions index straight into this list.
	 */
	private final ArrayList<File> pictures = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_lib_activity_gallery);
		String title = getIntent().getStringExtra(GalleryExtras.EXTRA_TITLE);
		if (title != null) {
			((TextView) findViewById(R.id.textGalleryTitle)).setText(title);
		}
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		Collections.sort(pictures, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Compares b to a so that the larger timestamp sorts first; for example, 2000
				// comes before 1000.
				return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
			}
		});
		GridView grid = (GridView) findViewById(R.id.gridGallery);
		// Shown instead of the grid when no image was found.
		grid.setEmptyView(findViewById(R.id.textGalleryEmpty));
		grid.setAdapter(new PictureAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("path", pictures.get(position).getAbsolutePath()));
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Pressing back reports a cancel instead of leaving the result unset.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private void collect(File dir) {
		// listFiles returns null for a folder that is missing or cannot be read, which is then
		// skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lowercasing with Locale.US lets names like IMG.JPG match regardless of the device
			// language.
			String name = file.getName().toLowerCase(Locale.US);
			// Hidden folders are skipped too, so their contents are never searched.
			if (file.isHidden()) {
				continue;
			}
			if (file.isDirectory()) {
				collect(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				pictures.add(file);
			}
		}
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused; only a new cell gets its scale type and fixed height.
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(GalleryTabActivity.this);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.gallery_lib_cell_size)));
			}
			// Glide replaces any earlier load on a recycled view, so a cell shows the image for
			// its current position.
			Glide.with(GalleryTabActivity.this).load(pictures.get(position)).into(view);
			return view;
		}
	}
}
