/*
 * Full-screen crop screen configured through intent extras: icons, colors, title, orientation,
 * fixed aspect ratio and crop shape. On first creation it adds a CropFragment. The fragment
 * registers itself on attach, receives the source URI and pushes its view settings back through
 * applyCropOptions, where the extras override them. Toolbar clicks edit the shared cropOptions and
 * re-apply them to the fragment. A finished crop sets RESULT_OK and closes the activity, and
 * picked images and storage permission results are routed to the fragment's source URI.
 */
package com.km.cropperlibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.helper.AdManager;
import com.km.cropperlibrary.cropper.CropImage;
import com.km.cropperlibrary.cropper.CropImageView;

public class CropperLibMainActivity extends AppCompatActivity implements CropCallback {

	/**
	 * Options last received from the fragment. The button handlers mutate this same object, so
	 * settings they don't touch carry over.
	 */
	private CropOptions cropOptions = new CropOptions();
	/**
	 * Set only through registerFragment, so it stays null until the fragment attaches.
	 */
	private CropFragment cropFragment;

	@Override
	public void onCropFinished() {
		// when crop finish fragment we finish activity
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Called by the fragment's updateCurrentCropViewOptions, after its view exists and again from
	 * onPostCreate. Extras override the view's settings: explicit width and height first,
	 * otherwise the ratio string.
	 */
	public void applyCropOptions(CropOptions options) {
		this.cropOptions = options;
		aspectWidth = getIntent().getIntExtra("ASPECT_WIDTH", 1);
		aspectHeight = getIntent().getIntExtra("ASPECT_HEIGHT", 1);
		Log.e("AD", "aspectWidth: " + aspectWidth);
		Log.e("AD", "aspectHeight: " + aspectHeight);
		// Either side given (1:2 or 3:1 too) fixes the ratio; 1:1 falls through to the string
		// extra. A fixed ratio also hides the ratio picker.
		if(aspectWidth != 1 || aspectHeight != 1) {
			findViewById(R.id.layout_ratio).setVisibility(View.GONE);
			this.cropOptions.fixAspectRatio = true;
			this.cropOptions.aspectRatio = new Pair<>(aspectWidth, aspectHeight);
			cropFragment.applyCropOptions(this.cropOptions);
			Log.e("AD", "Here: ");
		} else {
			// Recognised values are 1:1, 4:3, 16:9, 9:16 and FREE. For example, 16:9 sets the pair
			// (16, 9) with a fixed ratio, while FREE unfixes it. Any other string still fixes the
			// ratio at whatever pair the view reported.
			ratio = getIntent().getStringExtra("extra_cropper_ratio");
			if(ratio != null) {
				findViewById(R.id.layout_ratio).setVisibility(View.GONE);
				this.cropOptions.fixAspectRatio = true;
				switch(ratio) {
					case "1:1":
						// need to set Crop Aspect Ratio
						this.cropOptions.aspectRatio = new Pair<>(1, 1);
						break;
					case "4:3":
						// need to set Crop Aspect Ratio
						this.cropOptions.aspectRatio = new Pair<>(4, 3);
						break;
					case "16:9":
						// need to set Crop Aspect Ratio
						this.cropOptions.aspectRatio = new Pair<>(16, 9);
						break;
					case "9:16":
						// need to set Crop Aspect Ratio
						this.cropOptions.aspectRatio = new Pair<>(9, 16);
						break;
					case "FREE":
						this.cropOptions.fixAspectRatio = false;
						break;
				}
				// need to set Crop Aspect Ratio
				cropFragment.applyCropOptions(this.cropOptions);
			}
		}
		// Shape extras are read on every call, and rect wins when both are set. Rect mode only
		// shows its button and keeps the current shape, while oval mode also forces OVAL onto the
		// view. With neither extra set, both shape buttons are hidden.
		rectMode = getIntent().getBooleanExtra("extra_cropper_rect", false);
		ovalMode = getIntent().getBooleanExtra("extra_cropper_oval", false);
		if(rectMode) {
			findViewById(R.id.imgView_shape_rectangle).setVisibility(View.VISIBLE);
			findViewById(R.id.imgView_oval).setVisibility(View.GONE);
		} else if(ovalMode) {
			findViewById(R.id.imgView_shape_rectangle).setVisibility(View.GONE);
			findViewById(R.id.imgView_oval).setVisibility(View.VISIBLE);
			//need to set crop shape oval
			this.cropOptions.cropShape = CropImageView.CropShape.OVAL;
			cropFragment.applyCropOptions(this.cropOptions);
		} else {
			findViewById(R.id.imgView_shape_rectangle).setVisibility(View.GONE);
			findViewById(R.id.imgView_oval).setVisibility(View.GONE);
		}
	}

	private Uri sourceUri;
	private ImageView ovalShapeView;
	private int ovalIconRes;
	private ImageView rectShapeView;
	private int rectIconRes;
	private TextView titleView;
	private String title; // Title name
	private int topBarColor; // top bar background color
	RelativeLayout topBarContainer; // top bar layout

	private ImageView backButton;
	private ImageView doneButton;

	private int rotateIconRes;
	private int backIconRes; // variable for back button icon( adjust background image )
	private int doneIconRes; // variable for done button icon( adjust background image )
	private int shapeBackgroundRes; // variable for button background icon( adjust background image )
	private ImageView rotateView;
	/**
	 * Both default to 1, which applyCropOptions treats as no explicit ratio.
	 */
	private int aspectWidth = 1, aspectHeight = 1;

	/**
	 * Filled from intent extras inside applyCropOptions, not in onCreate.
	 */
	private String ratio;
	private boolean rectMode, ovalMode;

	public static void forceLandscape(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because a fragment restored there attaches and calls
		// registerFragment, which copies this field into it.
		sourceUri = getIntent().getData(); // current import image path
		super.onCreate(savedInstanceState);
		if(getIntent().getBooleanExtra("IS_LANDSCAPE", false)) {
			forceLandscape(this);
		}
		setContentView(R.layout.cropper_activity);
		// Each visual extra falls back to a bundled drawable or color when it is missing.
		rectIconRes = getIntent().getIntExtra("icon for shape rectangle", R.drawable.ic_reactangle); // icon for shape rectangle(adjust background image )
		ovalIconRes = getIntent().getIntExtra("icon for shape oval", R.drawable.ic_oval);// icon for shape oval(adjust background image )
		rotateIconRes = getIntent().getIntExtra("icon for shape rotate", R.drawable.ic_rotate);// icon for shape rotate(adjust background image )
		shapeBackgroundRes = getIntent().getIntExtra("background color for shape", R.drawable.cropper_lib_selector_main_button);// background color for shape(adjust background image )
		title = getIntent().getStringExtra("title name"); // title name
		doneIconRes = getIntent().getIntExtra("icon for done button", R.drawable.cropper_lib_ic_done); // icon for done button
		backIconRes = getIntent().getIntExtra("icon for back button", R.drawable.cropper_lib_ic_back); // icon for back button
		topBarColor = getIntent().getIntExtra("top bar background", getResources().getColor(R.color.uppar_background)); //Get top bar color variable. need to set resource color
		// Only on first creation; after recreation the restored fragment attaches and registers
		// itself.
		if(savedInstanceState == null) {
			showPresetFragment(CropPreset.CUSTOM);
		}

		titleView = (TextView) findViewById(R.id.txtTitle);
		rectShapeView = (ImageView) findViewById(R.id.imgView_shape_rectangle);
		ovalShapeView = (ImageView) findViewById(R.id.imgView_oval);
		rotateView = (ImageView) findViewById(R.id.imgView_rotate);
		backButton = (ImageView) findViewById(R.id.btn_back);
		doneButton = (ImageView) findViewById(R.id.btn_done);
		topBarContainer = (RelativeLayout) findViewById(R.id.topbar_container);
		topBarContainer.setBackgroundColor(topBarColor);
		rectShapeView.setBackgroundResource(shapeBackgroundRes);
		rectShapeView.setImageResource(rectIconRes);
		ovalShapeView.setBackgroundResource(shapeBackgroundRes);
		ovalShapeView.setImageResource(ovalIconRes);
		rotateView.setBackgroundResource(shapeBackgroundRes);
		rotateView.setImageResource(rotateIconRes);
		doneButton.setImageResource(doneIconRes);
		backButton.setImageResource(backIconRes);
		// Without a title extra the layout's own text stays.
		if(title != null)
			titleView.setText(title);
		// The ad is shown on entry, and again on both back paths, whenever AdManager reports
		// ready.
		if(AdManager.isReady(getApplication())) {
			AdManager.showAd();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Relies on cropFragment having attached and registered by now. It repeats the option
		// round trip through applyCropOptions.
		cropFragment.updateCurrentCropViewOptions();
	}

	public void onClickCropDone(View view) {
		// Completion comes back through the fragment's listener as onCropFinished.
		cropFragment.cropImage();
	}

	public void onClickBackButton(View view) {
		if(AdManager.isReady(getApplication())) {
			AdManager.showAd();
		}
		finish();
		// Clears the crop view's listeners so a pending load or crop result does not call back
		// after finishing.
		cropFragment.onDetach();
	}

	@Override
	public void onBackPressed() {
		if(AdManager.isReady(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick is handled. The URI goes straight to the fragment unless reading
		// it needs storage permission; in that case it is parked in sourceUri until request 201 is
		// answered.
		if(requestCode == 200 && resultCode == Activity.RESULT_OK) {
			Uri imageUri = CropImage.getPickImageResultUri(this, data);
			if(CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
				// Request permissions only if it is not alreaday granted
				sourceUri = imageUri;
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
			} else {
				cropFragment.setSourceUri(imageUri);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request 2011 is answered by opening the image picker, request 201 by handing the parked
		// URI to the fragment.
		if(requestCode == 2011) {
			// If request is cancelled, the result arrays are empty.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				CropImage.startPickImageActivity(this);
			} else {
				Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
			}
		}
		if(requestCode == 201) {
			// Needs a parked URI as well as a grant; otherwise the same cancel message shows.
			if(sourceUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				cropFragment.setSourceUri(sourceUri);
			} else {
				Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void onClickShapeOval(View view) {
		// Changes only the shape; the ratio settings in cropOptions are kept.
		cropOptions.cropShape = CropImageView.CropShape.OVAL;
		cropFragment.applyCropOptions(cropOptions);
	}

	public void onClickRotate(View view) {
		cropFragment.rotateImage();
	}

	public void onClickShapeRectangle(View view) {
		cropOptions.cropShape = CropImageView.CropShape.RECTANGLE;
		cropFragment.applyCropOptions(cropOptions);
	}

	/**
	 * Shared handler for the five ratio buttons: it clears all highlights, highlights the tapped
	 * one and re-applies the options. The ratio is fixed by default, and only free size unfixes
	 * it, leaving the last pair in place. An unrecognised view id still fixes the current pair.
	 */
	public void onClick(View view) {
		int viewId = view.getId();
		clearRatioHighlights();
		cropOptions.fixAspectRatio = true;
		if(viewId == R.id.textview_onebyone) {
			((TextView) findViewById(R.id.textview_onebyone)).setBackgroundResource(R.drawable.bg_roundrect);
			// need to set Crop Aspect Ratio
			cropOptions.aspectRatio = new Pair<>(1, 1);
		} else if(viewId == R.id.textview_foutbythree) {
			((TextView) findViewById(R.id.textview_foutbythree)).setBackgroundResource(R.drawable.bg_roundrect);
			// need to set Crop Aspect Ratio
			cropOptions.aspectRatio = new Pair<>(4, 3);
		} else if(viewId == R.id.textview_free_size) {
			((TextView) findViewById(R.id.textview_free_size)).setBackgroundResource(R.drawable.bg_roundrect);
			cropOptions.fixAspectRatio = false;
		} else if(viewId == R.id.textview_sixtinbynine) {
			((TextView) findViewById(R.id.textview_sixtinbynine)).setBackgroundResource(R.drawable.bg_roundrect);
			// need to set Crop Aspect Ratio
			cropOptions.aspectRatio = new Pair<>(16, 9);
		} else if(viewId == R.id.textview_ninebysixtin) {
			((TextView) findViewById(R.id.textview_ninebysixtin)).setBackgroundResource(R.drawable.bg_roundrect);
			// need to set Crop Aspect Ratio
			cropOptions.aspectRatio = new Pair<>(9, 16);
		}
		// need to set Crop Aspect Ratio
		cropFragment.applyCropOptions(cropOptions);
	}

	private void showPresetFragment(CropPreset preset) {
		// commit is asynchronous, so the fragment attaches and calls registerFragment later;
		// cropFragment is not yet set when this returns.
		FragmentManager fm = getSupportFragmentManager();
		CropFragment fragment = CropFragment.newInstance(preset);
		// registerFragment sets the listener again on attach, which is what covers restored
		// fragments that never pass through here.
		fragment.setListener(this);
		fm.beginTransaction().replace(R.id.container1, fragment).commit();
	}


	/**
	 * Entry point from the fragment's onAttach. It is the only place cropFragment is assigned, and
	 * it is how restored fragments get their listener and source URI.
	 */
	public void registerFragment(CropFragment cropFragment) {
		this.cropFragment = cropFragment;
		this.cropFragment.setListener(this);
		this.cropFragment.setSourceUri(sourceUri);
	}

	// Clear all highlight for aspect ratio background
	private void clearRatioHighlights() {
		((TextView) findViewById(R.id.textview_onebyone)).setBackgroundColor(Color.TRANSPARENT);
		((TextView) findViewById(R.id.textview_foutbythree)).setBackgroundColor(Color.TRANSPARENT);
		((TextView) findViewById(R.id.textview_free_size)).setBackgroundColor(Color.TRANSPARENT);
		((TextView) findViewById(R.id.textview_sixtinbynine)).setBackgroundColor(Color.TRANSPARENT);
		((TextView) findViewById(R.id.textview_ninebysixtin)).setBackgroundColor(Color.TRANSPARENT);
	}
}
