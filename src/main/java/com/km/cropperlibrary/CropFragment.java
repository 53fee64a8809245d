/*
 * Hosts the crop view inside CropperLibMainActivity and relays its results. On attach it reads its
 * preset from the arguments and registers with the activity, which gives it a listener and a
 * source URI. The preset then picks the layout. Once the view exists, the image loads
 * asynchronously and the view's settings are pushed to the activity. Crop requests also run
 * asynchronously and end in handleCropResult, which stores the bitmap in a static field and calls
 * the listener.
 */
package com.km.cropperlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.km.cropperlibrary.cropper.CropImage;
import com.km.cropperlibrary.cropper.CropImageView;

public final class CropFragment extends Fragment implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnGetCroppedImageCompleteListener {
	/**
	 * Last crop result, kept static so it outlives this fragment and the activity, which finishes
	 * right after onCropFinished.
	 */
	public static Bitmap croppedBitmap;
	private CropImageView cropImageView;
	private Uri sourceUri;
	private CropPreset preset;
	/**
	 * Set by both showPresetFragment and registerFragment, and called without a null check on
	 * every successful crop.
	 */
	CropCallback listener;

	public void setListener(CropCallback listener) {
		this.listener = listener;
	}

	/**
	 * The preset travels as its enum name in the arguments bundle so it survives recreation;
	 * onAttach turns it back into the enum with valueOf.
	 */
	public static CropFragment newInstance(CropPreset preset) {
		CropFragment f = new CropFragment();
		Bundle args = new Bundle();
		args.putString("DEMO_PRESET", preset.name());
		f.setArguments(args);
		return f;
	}

	/**
	 * Only stores the URI; the image is loaded from it in onViewCreated.
	 */
	public void setSourceUri(Uri uri) {
		sourceUri = uri;
	}

	// apply the given crop options to the crop view
	public void applyCropOptions(CropOptions options) {
		// Every field of options is read, so a CropOptions passed here must carry a non-null
		// aspectRatio pair or unboxing first fails.
		cropImageView.setScaleType(options.scaleType);
		cropImageView.setCropShape(options.cropShape);
		cropImageView.setGuidelines(options.guidelines);
		cropImageView.setAspectRatio(options.aspectRatio.first, options.aspectRatio.second);
		cropImageView.setFixedAspectRatio(options.fixAspectRatio);
		cropImageView.setShowCropOverlay(options.showCropOverlay);
		cropImageView.setShowProgressBar(options.showProgressBar);
		cropImageView.setAutoZoomEnabled(options.autoZoomEnabled);
		cropImageView.setMaxZoom(options.maxZoomLevel);
	}

	// read the current settings of the crop view and hand them to the activity
	public void updateCurrentCropViewOptions() {
		// The host must be CropperLibMainActivity because of the cast below. The activity layers
		// intent extras over these values and applies them back here, so this is a round trip
		// rather than a plain read.
		CropOptions cropOptions = new CropOptions();
		cropOptions.scaleType = cropImageView.getScaleType();
		cropOptions.cropShape = cropImageView.getCropShape();
		cropOptions.guidelines = cropImageView.getGuidelines();
		cropOptions.aspectRatio = cropImageView.getAspectRatio();
		cropOptions.fixAspectRatio = cropImageView.isFixAspectRatio();
		cropOptions.showCropOverlay = cropImageView.isShowCropOverlay();
		cropOptions.showProgressBar = cropImageView.isShowProgressBar();
		cropOptions.autoZoomEnabled = cropImageView.isAutoZoomEnabled();
		cropOptions.maxZoomLevel = cropImageView.getMaxZoom();
		((CropperLibMainActivity) getActivity()).applyCropOptions(cropOptions);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// preset must already be set by onAttach; a null preset would throw NullPointerException
		// at this switch. CUSTOM reuses the rectangle layout.
		switch(preset) {
			case RECT:
				view = inflater.inflate(R.layout.fragment_main_rect, container, false);
			break;
			case CIRCULAR:
				view = inflater.inflate(R.layout.fragment_main_oval, container, false);
			break;
			case CUSTOMIZED_OVERLAY:
				view = inflater.inflate(R.layout.fragment_main_customized, container, false);
			break;
			case MIN_MAX_OVERRIDE:
				view = inflater.inflate(R.layout.fragment_main_min_max, container, false);
			break;
			case SCALE_CENTER_INSIDE:
				view = inflater.inflate(R.layout.fragment_main_scale_center, container, false);
			break;
			case CUSTOM:
				view = inflater.inflate(R.layout.fragment_main_rect, container, false);
			break;
			default:
				throw new IllegalStateException("Unknown preset: " + preset);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both listeners are attached before the async load starts so its outcome reaches
		// onSetImageUriComplete; sourceUri was supplied by registerFragment during onAttach.
		cropImageView = (CropImageView) view.findViewById(R.id.cropImageView);
		cropImageView.setOnSetImageUriCompleteListener(this);
		cropImageView.setOnGetCroppedImageCompleteListener(this);
		cropImageView.setImageUriAsync(sourceUri);
		Log.v("test", "uri " + sourceUri);
		// Sends the fresh view's settings to the activity, which applies the intent-driven ratio
		// and shape on top.
		updateCurrentCropViewOptions();
	}

	// crop image view
	public void cropImage() {
		// The result arrives later in onGetCroppedImageComplete.
		cropImageView.getCroppedImageAsync();
	}

	// rotate image view
	public void rotateImage() {
		// Each call turns the image another 90 degrees.
		cropImageView.rotateImage(90);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs before onCreateView, which switches on preset; registerFragment then sets the
		// listener and source URI.
		preset = CropPreset.valueOf(getArguments().getString("DEMO_PRESET"));
		((CropperLibMainActivity) activity).registerFragment(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The view is still null if detach happens before onViewCreated. Clearing the listeners
		// stops pending async load or crop results from calling back into a detached fragment.
		if(cropImageView != null) {
			cropImageView.setOnSetImageUriCompleteListener(null);
			cropImageView.setOnGetCroppedImageCompleteListener(null);
		}
	}

	@Override
	public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
		// A successful load needs no action; only failures are logged and shown.
		if(error != null) {
			Log.e("AIC", "Failed to load image by URI", error);
			Toast.makeText(getActivity(), "Image load failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
		// Direct crops supply a bitmap and no URI.
		handleCropResult(null, bitmap, error);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == 203) {
			CropImage.ActivityResult result = CropImage.getActivityResult(intent);
			// Activity results carry only a URI, so handleCropResult receives a null bitmap on
			// this path.
			handleCropResult(result.getUri(), null, result.getError());
		}
	}

	// stores the cropped bitmap (made oval for the oval shape) and notifies the listener
	private void handleCropResult(Uri uri, Bitmap bitmap, Exception error) {
		if(error == null) {
			// Shape is read from the view when the result arrives; for OVAL the bitmap passes
			// through toOvalBitmap before being stored.
			croppedBitmap = cropImageView.getCropShape() == CropImageView.CropShape.OVAL ? CropImage.toOvalBitmap(bitmap) : bitmap;
			listener.onCropFinished();
		} else {
			Log.e("AIC", "Failed to crop image", error);
			Toast.makeText(getActivity(), "Image crop failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
