/*
 * Robolectric tests for the cropper screen. Intent extras shape its title bar, orientation, and
 * ratio and shape controls. Ratio buttons, rotation, shape toggles and touch drags change the
 * crop, back cancels, and an unreadable picture reports errors without finishing. Each picture is
 * a 400 by 300 PNG with four colored quadrants, so the corner pixels of a result show which part
 * was kept and how it was turned. Results are read from the static CropFragment.croppedBitmap,
 * which is cleared before each test and before each done press. Loading counts as finished once
 * the first child of CropImageView is gone.
 */
package com.km.cropperlibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.cropperlibrary.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valnelin.namecoloring.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class CropperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // The result field is static and outlives each test, so it is cleared to make the later
        // null checks meaningful.
        CropFragment.croppedBitmap = null;
    }

    @Test
    public void extrasSetTitleBarIconRatioShapeAndOrientationAndDoneHandsTheCropOver() throws Exception {
        // The extras set the title text, bar color, done icon, landscape orientation, a fixed 3:2
        // ratio and the oval shape.
        Intent intent = new Intent(app, CropperLibMainActivity.class).setData(picture(400, 300))
                .putExtra("title name", "Frame it").putExtra("top bar background", Color.MAGENTA)
                .putExtra("icon for done button", R.drawable.ic_rotate).putExtra("IS_LANDSCAPE", true)
                .putExtra("ASPECT_WIDTH", 3).putExtra("ASPECT_HEIGHT", 2).putExtra("extra_cropper_oval", true);
        CropperLibMainActivity crop = open(intent);
        assertEquals("Frame it", ((TextView) crop.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(Color.MAGENTA, ((ColorDrawable) crop.findViewById(R.id.topbar_container).getBackground()).getColor());
        assertEquals(R.drawable.ic_rotate, shadowOf(((ImageView) crop.findViewById(R.id.btn_done)).getDrawable()).getCreatedFromResId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, crop.getRequestedOrientation());
        // With these extras the ratio picker and rectangle control are hidden, and the oval
        // control is shown.
        assertEquals(View.GONE, crop.findViewById(R.id.layout_ratio).getVisibility());
        assertEquals(View.GONE, crop.findViewById(R.id.imgView_shape_rectangle).getVisibility());
        assertEquals(View.VISIBLE, crop.findViewById(R.id.imgView_oval).getVisibility());

        Bitmap out = done(crop);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // A 3:2 ratio gives width over height of 1.5, with 0.02 allowed for rounding.
        assertEquals(1.5f, out.getWidth() / (float) out.getHeight(), 0.02f);
        // The corner pixel lies outside the oval and is fully transparent. A point a quarter in
        // from the top left lies inside the oval and in the red quadrant.
        assertEquals(0, Color.alpha(out.getPixel(2, 2)));
        assertEquals(Color.RED, out.getPixel(out.getWidth() / 4, out.getHeight() / 4));
    }

    @Test
    public void ratioButtonsRotateAndShapesChangeTheCropAndBackEndsWithoutOne() throws Exception {
        Uri picture = picture(400, 300);
        // With only the rectangle extra, the ratio picker and rectangle control stay visible.
        CropperLibMainActivity crop = open(new Intent(app, CropperLibMainActivity.class).setData(picture).putExtra("extra_cropper_rect", true));
        assertEquals(View.VISIBLE, crop.findViewById(R.id.layout_ratio).getVisibility());
        assertEquals(View.VISIBLE, crop.findViewById(R.id.imgView_shape_rectangle).getVisibility());

        crop.findViewById(R.id.textview_sixtinbynine).performClick();
        Bitmap out = done(crop);
        // The 16:9 button gives a ratio of about 1.78.
        assertEquals(16 / 9f, out.getWidth() / (float) out.getHeight(), 0.02f);

        crop.findViewById(R.id.textview_free_size).performClick();
        out = done(crop);
        // A free-size crop comes out at 320 by 240, which is 80 percent of the 400 by 300 picture
        // on each side, with all four quadrants still in place.
        assertEquals(320, out.getWidth());
        assertEquals(240, out.getHeight());
        assertCorners(out, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        // Rotating swaps the output to 240 by 320 and turns the picture a quarter turn clockwise.
        // Blue moves from the bottom left to the top left, and red moves to the top right.
        crop.findViewById(R.id.imgView_rotate).performClick();
        out = done(crop);
        assertEquals(240, out.getWidth());
        assertEquals(320, out.getHeight());
        assertCorners(out, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);

        crop.findViewById(R.id.imgView_oval).performClick();
        out = done(crop);
        assertEquals(0, Color.alpha(out.getPixel(2, 2)));
        // After the rotation red sits top right, so the point three quarters across and a quarter
        // down is red inside the oval.
        assertEquals(Color.RED, out.getPixel(out.getWidth() * 3 / 4, out.getHeight() / 4));
        crop.findViewById(R.id.imgView_shape_rectangle).performClick();
        // Switching back to rectangle brings back opaque corners with the rotated colors.
        assertCorners(done(crop), Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);

        // Cleared so the back check can show that no crop was handed over.
        CropFragment.croppedBitmap = null;
        CropperLibMainActivity back = open(new Intent(app, CropperLibMainActivity.class).setData(picture));
        back.findViewById(R.id.btn_back).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        // Leaving by back sets a cancelled result and stores no crop.
        assertNull(CropFragment.croppedBitmap);
    }

    @Test
    public void draggingKeepsAFixedRatioResizesAFreeOneAndMovesOnlyWithinThePicture() throws Exception {
        Uri picture = picture(400, 300);
        // A 1:1 ratio from the extras fixes a square window.
        CropperLibMainActivity fixed = open(new Intent(app, CropperLibMainActivity.class).setData(picture).putExtra("extra_cropper_ratio", "1:1"));
        CropImageView view = (CropImageView) fixed.findViewById(R.id.cropImageView);
        Rect window = window(view);
        // The bottom-right corner is dragged out by unequal amounts, 30 and 5 pixels, yet the
        // result stays square and larger than 250 pixels a side.
        drag(view, window.right, window.bottom, window.right + 30, window.bottom + 5);
        Bitmap out = done(fixed);
        assertEquals(out.getWidth(), out.getHeight());
        assertTrue(out.getWidth() > 250);

        CropperLibMainActivity free = open(new Intent(app, CropperLibMainActivity.class).setData(picture));
        view = (CropImageView) free.findViewById(R.id.cropImageView);
        window = window(view);
        // Pulling the right edge 40 pixels left narrows a free window below 300 pixels. The
        // 30-pixel downward drift leaves the height at 240.
        drag(view, window.right, window.centerY(), window.right - 40, window.centerY() + 30);
        out = done(free);
        assertEquals(240, out.getHeight());
        assertTrue(out.getWidth() < 300);
        int width = out.getWidth();

        // A press 20 pixels left of centre, then a drag 1000 pixels up and left, moves the window
        // without resizing it. The window stops at the picture's top left, where red is at its top
        // and the blue quadrant, which begins at row 150, reaches row 239.
        drag(view, window.centerX() - 20, window.centerY(), window.centerX() - 1000, window.centerY() - 1000);
        out = done(free);
        assertEquals(width, out.getWidth());
        assertEquals(240, out.getHeight());
        assertEquals(Color.RED, out.getPixel(0, 0));
        assertEquals(Color.BLUE, out.getPixel(0, 239));
    }

    @Test
    public void aRecreatedScreenStillHandsTheCropOver() throws Exception {
        // recreate rebuilds the activity after setup, and the new instance must still deliver the
        // crop.
        CropperLibMainActivity crop = Robolectric.buildActivity(CropperLibMainActivity.class,
                new Intent(app, CropperLibMainActivity.class).setData(picture(400, 300))).setup().recreate().get();
        final View progress = ((CropImageView) crop.findViewById(R.id.cropImageView)).getChildAt(0);
        waitFor(() -> progress.getVisibility() == View.GONE);
        done(crop);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    }

    @Test
    public void anUnreadablePictureReportsTheLoadAndCropFailuresAndKeepsTheScreen() throws Exception {
        // A file in the cache directory that is never written.
        Uri missing = Uri.fromFile(new File(app.getCacheDir(), "missing.png"));
        CropperLibMainActivity crop = open(new Intent(app, CropperLibMainActivity.class).setData(missing));
        // The load failure appears as a toast by the time open returns.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image load failed"));

        crop.findViewById(R.id.btn_done).performClick();
        // String.valueOf prevents a null toast text from failing the wait while the crop failure
        // message is awaited.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Image crop failed"));
        // A failed crop keeps the screen open and stores nothing.
        assertFalse(crop.isFinishing());
        assertNull(CropFragment.croppedBitmap);
    }

    /** A PNG with red, green, blue and yellow quadrants (top left, top right, bottom left, bottom right). */
    private Uri picture(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // For i from 0 to 3, i % 2 picks the left or right half and i / 2 the top or bottom
            // half; for 400 by 300, i = 3 draws yellow from (200, 150) to (400, 300).
            canvas.drawRect(i % 2 * w / 2, i / 2 * h / 2, (i % 2 + 1) * w / 2, (i / 2 + 1) * h / 2, paint);
        }
        // Every call writes the same cache file, so a newer picture replaces the earlier one at
        // the same Uri.
        File file = new File(app.getCacheDir(), "quadrants.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static CropperLibMainActivity open(Intent intent) throws Exception {
        CropperLibMainActivity crop = Robolectric.buildActivity(CropperLibMainActivity.class, intent).setup().get();
        final View progress = ((CropImageView) crop.findViewById(R.id.cropImageView)).getChildAt(0);
        waitFor(() -> progress.getVisibility() == View.GONE);
        return crop;
    }

    private static Bitmap done(Activity crop) throws Exception {
        // Cleared first so the wait ends only on a result produced by this press, not one left
        // from an earlier press.
        CropFragment.croppedBitmap = null;
        crop.findViewById(R.id.btn_done).performClick();
        waitFor(() -> CropFragment.croppedBitmap != null);
        return CropFragment.croppedBitmap;
    }

    /** The bright part of the drawn view: the crop window (the rest of the picture is dimmed) with its frame. */
    private static Rect window(View view) {
        // Renders the view into an offscreen bitmap, then grows a rectangle around every pixel
        // whose strongest channel is above 200.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        Rect window = new Rect();
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                int c = shot.getPixel(x, y);
                // The 200 threshold separates the window's full-strength quadrant colors and frame
                // from the dimmed surroundings.
                if (Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) > 200) window.union(x, y);
            }
        }
        return window;
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // All four events share one down time. The moves come at 10 and 20 ms and the release at
        // 30 ms, passing through the midpoint, so the view sees one continuous drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void assertCorners(Bitmap out, int topLeft, int topRight, int bottomLeft, int bottomRight) {
        // w and h are the last column and row indices, not the sizes.
        int w = out.getWidth() - 1, h = out.getHeight() - 1;
        assertEquals(topLeft, out.getPixel(0, 0));
        assertEquals(topRight, out.getPixel(w, 0));
        assertEquals(bottomLeft, out.getPixel(0, h));
        assertEquals(bottomRight, out.getPixel(w, h));
    }
}
