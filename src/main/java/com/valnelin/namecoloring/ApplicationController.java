/*
 * Sets up the process-wide Universal Image Loader when the application starts, and keeps a static
 * reference to the application object. Any image load through ImageLoader.getInstance() elsewhere
 * depends on this setup having run first.
 */
package com.valnelin.namecoloring;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.valnelin.numbercoloring.R;

public class ApplicationController extends Application {

	public static final String TAG = "ApplicationController";

	/**
	 * Assigned in onCreate and kept for the life of the process.
	 */
	private static ApplicationController instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		StorageUtils.getIndividualCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
		// Defaults for each display request: one drawable is shown both while loading and on
		// failure, images are scaled to fit their target exactly, and caching is off unless a
		// request turns it on.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dexatiicon).showImageOnFail(R.drawable.dexatiicon).cacheOnDisk(false).cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).build();
		// Downloads run on five threads. The memory cache is capped at 10 * 1024 * 1024 bytes (10
		// MB), connects time out after 5,000 ms and reads after 20,000 ms. Disk cache file names
		// come from the image URI's hash code.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(5).threadPriority(4).denyCacheImageMultipleSizesInMemory().memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
				.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache(10 * 1024 * 1024)).imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 20 * 1000)).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(defaultOptions).build());
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
