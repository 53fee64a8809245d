package com.km.cropperlibrary.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;

import java.io.InputStream;

/**
 * Helpers around CropImageView: picking an image (request code 200), storage permission and
 * turning a crop into an oval.
 */
public final class CropImage {

	/** Copies the bitmap into a same-sized one that is transparent outside the inscribed oval. */
	public static Bitmap toOvalBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	public static void startPickImageActivity(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, null), 200);
	}

	public static Uri getPickImageResultUri(Context context, Intent data) {
		return data != null ? data.getData() : null;
	}

	/** True when storage permission is missing and the URI cannot be read without it. */
	public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		try {
			InputStream stream = context.getContentResolver().openInputStream(uri);
			stream.close();
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	/** The result of a crop activity: the cropped image's URI in the intent data, or an error. */
	public static ActivityResult getActivityResult(Intent data) {
		Uri uri = data != null ? data.getData() : null;
		return new ActivityResult(uri, uri == null ? new Exception("No crop result") : null);
	}

	public static final class ActivityResult {
		private final Uri uri;
		private final Exception error;

		ActivityResult(Uri uri, Exception error) {
			this.uri = uri;
			this.error = error;
		}

		public Uri getUri() {
			return uri;
		}

		public Exception getError() {
			return error;
		}
	}
}
