/*
 * Displays a bitmap with an adjustable crop rectangle drawn over it, and cuts the rectangle out on
 * request. layoutImage maps bitmap coordinates to the screen through scale and offsets, and touch
 * handling, drawing and bounds() all share that mapping. Loading, rotation, size changes and most
 * setters reset zoom to 1 and call resetCrop, which lays the image out and rebuilds the window.
 * Decoding and cropping run as Job tasks; their count drives the progress bar, and results reach
 * the two listeners on the main thread.
 */
package com.km.cropperlibrary.cropper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.km.cropperlibrary.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image with a crop window (rectangle or oval) the user moves by dragging inside it and
 * resizes by dragging its edges or corners. The window is kept in image pixels; the image is laid
 * into the view by the scale type and zoomed in (up to maxZoom) when the window gets small.
 */
public class CropImageView extends FrameLayout {

	public enum ScaleType { FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE }

	public enum CropShape { RECTANGLE, OVAL }

	public enum Guidelines { OFF, ON_TOUCH, ON }

	public interface OnSetImageUriCompleteListener {
		void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
	}

	public interface OnGetCroppedImageCompleteListener {
		void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
	}

	/**
	 * Longest side a decoded image may keep; larger images are sampled down by powers of two until
	 * they fit.
	 */
	private static final int MAX_SIDE = 2048;
	private final ProgressBar progressBar;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final float density;
	private Bitmap bitmap; // the loaded image, turned by the rotations so far
	private final RectF crop = new RectF(); // the crop window in bitmap pixels
	private float scale, offsetX, offsetY, zoom = 1; // bitmap pixels to view: x * scale + offsetX
	private ScaleType scaleType;
	private CropShape cropShape;
	private Guidelines guidelines;
	/**
	 * The window's width-to-height ratio; it is only applied while fixAspectRatio is set.
	 */
	private int aspectRatioX = 1, aspectRatioY = 1, maxZoom;
	private boolean fixAspectRatio, showCropOverlay = true, showProgressBar = true, autoZoomEnabled;
	private int running; // background jobs in progress
	private int dragX, dragY; // -1 left/top edge, 1 right/bottom edge, 0 none; both 0 moves the window
	/**
	 * Set when a down touch lands on an edge band or inside the window, and cleared when the
	 * finger lifts.
	 */
	private boolean dragging;
	/**
	 * Previous touch position in bitmap pixels, used for the move deltas.
	 */
	private float lastX, lastY;
	private OnSetImageUriCompleteListener setImageListener;
	private OnGetCroppedImageCompleteListener croppedImageListener;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
		// The attributes hold enum ordinals; the defaults pick FIT_CENTER, RECTANGLE and ON_TOUCH.
		scaleType = ScaleType.values()[a.getInt(R.styleable.CropImageView_cropScaleType, 0)];
		cropShape = CropShape.values()[a.getInt(R.styleable.CropImageView_cropShape, 0)];
		guidelines = Guidelines.values()[a.getInt(R.styleable.CropImageView_cropGuidelines, 1)];
		fixAspectRatio = a.getBoolean(R.styleable.CropImageView_cropFixAspectRatio, false);
		autoZoomEnabled = a.getBoolean(R.styleable.CropImageView_cropAutoZoomEnabled, true);
		maxZoom = a.getInt(R.styleable.CropImageView_cropMaxZoom, 4);
		a.recycle();
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(GONE);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
		setImageListener = listener;
	}

	public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
		croppedImageListener = listener;
	}

	/** Decodes the image off the main thread (sampled down to MAX_SIDE) and shows it. */
	public void setImageUriAsync(final Uri uri) {
		new Job() {
			@Override
			Bitmap run() throws Exception {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass only fills outWidth and outHeight.
				options.inJustDecodeBounds = true;
				decode(uri, options);
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				// Example: a 5000-pixel side tries sample 1 (5000), then 2 (2500), and stops at 4
				// (1250), so the image decodes at a quarter size.
				while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
					options.inSampleSize *= 2;
				}
				Bitmap result = decode(uri, options);
				if (result == null) {
					throw new IOException("Cannot decode " + uri);
				}
				return result;
			}

			@Override
			void done(Bitmap result, Exception error) {
				// On failure the previous image stays, and the listener receives the error.
				if (result != null) {
					bitmap = result;
					zoom = 1;
					resetCrop();
				}
				if (setImageListener != null) {
					setImageListener.onSetImageUriComplete(CropImageView.this, uri, error);
				}
			}
		}.start();
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = getContext().getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** Cuts the window's part out of the (rotated) image off the main thread. */
	public void getCroppedImageAsync() {
		// The image and window are captured now on the main thread, so rotations or drags made
		// during the job do not change this crop.
		final Bitmap source = bitmap;
		final Rect rect = new Rect();
		// Rounds to whole pixels; for example, 10.4 to 99.6 becomes 10 to 100.
		crop.round(rect);
		new Job() {
			@Override
			Bitmap run() {
				if (source == null) {
					throw new IllegalStateException("No image loaded");
				}
				return Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
			}

			@Override
			void done(Bitmap result, Exception error) {
				if (croppedImageListener != null) {
					croppedImageListener.onGetCroppedImageComplete(CropImageView.this, result, error);
				}
			}
		}.start();
	}

	/** Turns the image clockwise by the degrees and starts a new crop window on it. */
	public void rotateImage(int degrees) {
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.setRotate(degrees);
			// Old window coordinates mean nothing on the turned image, so the window is rebuilt.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			zoom = 1;
			resetCrop();
		}
	}

	public ScaleType getScaleType() {
		return scaleType;
	}

	public void setScaleType(ScaleType scaleType) {
		if (this.scaleType != scaleType) {
			this.scaleType = scaleType;
			zoom = 1;
			resetCrop();
		}
	}

	public CropShape getCropShape() {
		return cropShape;
	}

	public void setCropShape(CropShape cropShape) {
		this.cropShape = cropShape;
		invalidate();
	}

	public Guidelines getGuidelines() {
		return guidelines;
	}

	public void setGuidelines(Guidelines guidelines) {
		this.guidelines = guidelines;
		invalidate();
	}

	public Pair<Integer, Integer> getAspectRatio() {
		return new Pair<>(aspectRatioX, aspectRatioY);
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		if (this.aspectRatioX != aspectRatioX || this.aspectRatioY != aspectRatioY) {
			this.aspectRatioX = aspectRatioX;
			this.aspectRatioY = aspectRatioY;
			// A new ratio only rebuilds the window while it is enforced.
			if (fixAspectRatio) {
				resetCrop();
			}
		}
	}

	public boolean isFixAspectRatio() {
		return fixAspectRatio;
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		if (this.fixAspectRatio != fixAspectRatio) {
			this.fixAspectRatio = fixAspectRatio;
			resetCrop();
		}
	}

	public boolean isShowCropOverlay() {
		return showCropOverlay;
	}

	public void setShowCropOverlay(boolean showCropOverlay) {
		this.showCropOverlay = showCropOverlay;
		invalidate();
	}

	public boolean isShowProgressBar() {
		return showProgressBar;
	}

	public void setShowProgressBar(boolean showProgressBar) {
		this.showProgressBar = showProgressBar;
		// A change of 0 just re-evaluates the bar's visibility for the current job count.
		setRunning(0);
	}

	public boolean isAutoZoomEnabled() {
		return autoZoomEnabled;
	}

	public void setAutoZoomEnabled(boolean autoZoomEnabled) {
		this.autoZoomEnabled = autoZoomEnabled;
		if (!autoZoomEnabled) {
			setZoom(1);
		}
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
		// setZoom floors the value at 1, so a max below 1 still leaves zoom at 1.
		setZoom(Math.min(zoom, maxZoom));
	}

	private void setRunning(int change) {
		running += change;
		progressBar.setVisibility(showProgressBar && running > 0 ? VISIBLE : GONE);
	}

	private float ratio() {
		return aspectRatioX / (float) aspectRatioY;
	}

	private void setZoom(float zoom) {
		// Zoom is never below 1, so the image is never smaller than the scale type's fit.
		this.zoom = Math.max(1, zoom);
		layoutImage();
		invalidate();
	}

	/** Sets scale and offsets: the image fits by the scale type, times zoom, near the window. */
	private void layoutImage() {
		// Before the first layout the width is 0; onSizeChanged calls back in once the view is
		// measured.
		if (bitmap == null || getWidth() == 0) {
			return;
		}
		float w = getWidth(), h = getHeight(), bw = bitmap.getWidth(), bh = bitmap.getHeight();
		float fit = Math.min(w / bw, h / bh);
		// Example for a 1000x800 view and a 2000x1000 image: FIT_CENTER gives 0.5, CENTER_CROP
		// 0.8, CENTER_INSIDE 0.5 and CENTER 1.
		float base = scaleType == ScaleType.CENTER ? 1 : scaleType == ScaleType.CENTER_CROP ? Math.max(w / bw, h / bh)
				: scaleType == ScaleType.CENTER_INSIDE ? Math.min(fit, 1) : fit;
		scale = base * zoom;
		offsetX = place(w, bw * scale, crop.centerX() * scale);
		offsetY = place(h, bh * scale, crop.centerY() * scale);
	}

	// centres an image that fits; otherwise brings the window's centre as near the middle as the edges allow
	private static float place(float view, float image, float center) {
		// Example: an image 3000 wide in a view 1000 wide with the centre at 2500 gives max(-2000,
		// min(0, -2000)) = -2000, which puts the right edge at the view's edge; a 600-wide image
		// gets an offset of 200.
		return image <= view ? (view - image) / 2 : Math.max(view - image, Math.min(0, view / 2 - center));
	}

	/** The part of the image that is on screen, in bitmap pixels. */
	private RectF bounds() {
		RectF b = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Scale is 0 only before the first layout, when the whole bitmap counts as visible.
		if (scale > 0) {
			b.intersect(-offsetX / scale, -offsetY / scale, (getWidth() - offsetX) / scale, (getHeight() - offsetY) / scale);
		}
		return b;
	}

	/** The starting window: centred, 80% of the visible image, of the fixed ratio if one is set. */
	private void resetCrop() {
		if (bitmap == null) {
			return;
		}
		// The window is first set to the whole image so that layoutImage centres on the image
		// before the visible part is measured.
		crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		layoutImage();
		RectF b = bounds();
		// Example: a visible area of 1000x600 gives 800x480; with a fixed ratio of 1, the width
		// becomes min(800, 480) = 480 and the height 480.
		float w = b.width() * 0.8f, h = b.height() * 0.8f;
		if (fixAspectRatio) {
			w = Math.min(w, h * ratio());
			h = w / ratio();
		}
		crop.set(b.centerX() - w / 2, b.centerY() - h / 2, b.centerX() + w / 2, b.centerY() + h / 2);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		zoom = 1;
		resetCrop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are not consumed while there is no image, the overlay is hidden, or the view has
		// not been laid out.
		if (bitmap == null || !showCropOverlay || scale == 0) {
			return false;
		}
		// Inverts x * scale + offset to get the touch in bitmap pixels.
		float x = (event.getX() - offsetX) / scale, y = (event.getY() - offsetY) / scale;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The grab band is 24dp converted to bitmap pixels, capped at a third of the
				// window's shorter side so a small window keeps a middle for moving. Example:
				// density 2, scale 0.5 and a 150-wide window give min(96, 50) = 50.
				float touch = Math.min(24 * density / scale, Math.min(crop.width(), crop.height()) / 3);
				boolean alongX = x > crop.left - touch && x < crop.right + touch;
				boolean alongY = y > crop.top - touch && y < crop.bottom + touch;
				// An edge only counts when the touch lies within the band along the other axis,
				// and a corner sets both. Left and top are tested first, so they win on a very
				// narrow window.
				dragX = !alongY ? 0 : Math.abs(x - crop.left) < touch ? -1 : Math.abs(x - crop.right) < touch ? 1 : 0;
				dragY = !alongX ? 0 : Math.abs(y - crop.top) < touch ? -1 : Math.abs(y - crop.bottom) < touch ? 1 : 0;
				dragging = dragX != 0 || dragY != 0 || crop.contains(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging && dragX == 0 && dragY == 0) {
					move(x - lastX, y - lastY);
				} else if (dragging) {
					resize(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					autoZoom();
				}
				break;
		}
		// The position is stored on every event, including down, so the first move's delta starts
		// from the down point.
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	private void move(float dx, float dy) {
		RectF b = bounds();
		// Each delta is clamped so the window stays inside the visible image. Example: left bound
		// 0, window left 10 and dx -30 give -10.
		crop.offset(Math.max(b.left - crop.left, Math.min(b.right - crop.right, dx)),
				Math.max(b.top - crop.top, Math.min(b.bottom - crop.bottom, dy)));
	}

	/** Moves the dragged edges to the touch; with a fixed ratio the opposite side (or centre) stays. */
	private void resize(float x, float y) {
		RectF b = bounds();
		// Smallest window side: 32dp converted to bitmap pixels.
		float min = 32 * density / scale;
		if (!fixAspectRatio) {
			if (dragX != 0) {
				// Each dragged edge follows the touch but stays within the visible image and at
				// least min away from the opposite edge.
				crop.left = dragX < 0 ? Math.max(b.left, Math.min(crop.right - min, x)) : crop.left;
				crop.right = dragX > 0 ? Math.min(b.right, Math.max(crop.left + min, x)) : crop.right;
			}
			if (dragY != 0) {
				crop.top = dragY < 0 ? Math.max(b.top, Math.min(crop.bottom - min, y)) : crop.top;
				crop.bottom = dragY > 0 ? Math.min(b.bottom, Math.max(crop.top + min, y)) : crop.bottom;
			}
			return;
		}
		float r = ratio();
		// The anchor is the opposite edge on a dragged axis and the centre on an axis that is not
		// dragged.
		float ax = dragX > 0 ? crop.left : dragX < 0 ? crop.right : crop.centerX();
		float ay = dragY > 0 ? crop.top : dragY < 0 ? crop.bottom : crop.centerY();
		// On a centred axis the window can grow both ways, so the limit is twice the distance to
		// the nearer bound.
		float maxW = dragX == 0 ? 2 * Math.min(ax - b.left, b.right - ax) : dragX > 0 ? b.right - ax : ax - b.left;
		float maxH = dragY == 0 ? 2 * Math.min(ay - b.top, b.bottom - ay) : dragY > 0 ? b.bottom - ay : ay - b.top;
		// Width comes from the larger of the two drags, with height converted by the ratio.
		// Example: r = 2, a corner anchored at (100, 50) and a touch at (300, 200) give max(200,
		// 300) = 300, so the window is 300x150.
		float w = Math.max(Math.max(dragX * (x - ax), dragY * (y - ay) * r), min);
		w = Math.min(w, Math.min(maxW, maxH * r));
		float h = w / r;
		float left = dragX > 0 ? ax : dragX < 0 ? ax - w : ax - w / 2;
		float top = dragY > 0 ? ay : dragY < 0 ? ay - h : ay - h / 2;
		crop.set(left, top, left + w, top + h);
	}

	/** Zooms in on a window under half the view, out again when it grows past 65%. */
	private void autoZoom() {
		// The window's size as fractions of the view.
		float w = crop.width() * scale / getWidth(), h = crop.height() * scale / getHeight();
		if (autoZoomEnabled && w < 0.5f && h < 0.5f) {
			// Zoom scales the window's screen size linearly, so a largest fraction of 0.25 at zoom
			// 1 becomes zoom 2.6 and fraction 0.65, unless maxZoom caps it.
			setZoom(Math.min(maxZoom, zoom * 0.65f / Math.max(w, h)));
		} else if (zoom > 1 && (w > 0.65f || h > 0.65f)) {
			// Zooming out aims the window at half the view; for example, zoom 2 and fraction 0.8
			// become zoom 1.25. This runs even when auto zoom is off.
			setZoom(zoom * 0.5f / Math.max(w, h));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		canvas.save();
		// The canvas works in bitmap pixels, so the window is drawn directly. Widths divided by
		// scale keep a constant size on screen.
		canvas.translate(offsetX, offsetY);
		canvas.scale(scale, scale);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		if (showCropOverlay) {
			Path window = new Path();
			if (cropShape == CropShape.OVAL) {
				window.addOval(crop, Path.Direction.CW);
			} else {
				window.addRect(crop, Path.Direction.CW);
			}
			canvas.save();
			// DIFFERENCE darkens everything outside the window.
			canvas.clipPath(window, Region.Op.DIFFERENCE);
			canvas.drawColor(0xAA000000);
			canvas.restore();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2 * density / scale);
			canvas.drawPath(window, paint);
			if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && dragging)) {
				paint.setStrokeWidth(density / scale);
				canvas.save();
				canvas.clipPath(window);
				// i = 1 and 2 draw the lines at one and two thirds.
				for (int i = 1; i < 3; i++) {
					float gx = crop.left + crop.width() * i / 3, gy = crop.top + crop.height() * i / 3;
					canvas.drawLine(gx, crop.top, gx, crop.bottom, paint);
					canvas.drawLine(crop.left, gy, crop.right, gy, paint);
				}
				canvas.restore();
			}
			paint.setStyle(Paint.Style.FILL);
			// Corner handles are squares 10dp wide.
			float corner = 5 * density / scale;
			for (float cx : new float[]{crop.left, crop.right}) {
				for (float cy : new float[]{crop.top, crop.bottom}) {
					canvas.drawRect(cx - corner, cy - corner, cx + corner, cy + corner, paint);
				}
			}
		}
		canvas.restore();
	}

	/** Runs run() on a background thread and hands its bitmap or exception to done() on the main thread. */
	private abstract class Job extends AsyncTask<Void, Void, Object> {
		abstract Bitmap run() throws Exception;

		abstract void done(Bitmap result, Exception error);

		void start() {
			// The count goes up before the task starts. onPostExecute lowers it before done(), so
			// listeners see the bar already updated.
			setRunning(1);
			execute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				return run();
			} catch (Exception e) {
				// The exception is returned as the result; onPostExecute separates bitmaps from
				// exceptions by type.
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			setRunning(-1);
			done(result instanceof Bitmap ? (Bitmap) result : null, result instanceof Exception ? (Exception) result : null);
		}
	}
}
