package com.km.cropperlibrary;

import android.util.Pair;

import com.km.cropperlibrary.cropper.CropImageView;

/**
 * The crop view settings CropFragment reads from and applies to its CropImageView.
 */
public class CropOptions {
	public CropImageView.ScaleType scaleType;
	public CropImageView.CropShape cropShape;
	public CropImageView.Guidelines guidelines;
	public Pair<Integer, Integer> aspectRatio;
	public boolean fixAspectRatio;
	public boolean showCropOverlay;
	public boolean showProgressBar;
	public boolean autoZoomEnabled;
	public int maxZoomLevel;
}
