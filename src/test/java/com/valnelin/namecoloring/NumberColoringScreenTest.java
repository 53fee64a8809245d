/*
 * Drives NumberColoringScreen with a three-colour picture copied into the app's files dir before
 * each test. The screen turns the picture into gray numbered cells with one palette swatch per
 * colour, and taps fill the cells of the picked colour. Every check reads the rendered view:
 * shot() draws NumberDrawingView into a bitmap, picture() finds its opaque area, gray() reads the
 * shade of unfilled cells, and filled() counts regions with fill state 1. open() waits until the
 * view's blocks exist before any tap. Zoom, saving, back, reopened projects, palette callbacks and
 * load failure are covered as well.
 */
package com.valnelin.namecoloring;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnelin.namecoloring.model.Project;
import com.valnelin.namecoloring.model.Region;
import com.valnelin.namecoloring.util.ArtFileIo;
import com.valnelin.namecoloring.util.ArtResources;
import com.valnelin.namecoloring.util.ColorPalette;
import com.valnelin.namecoloring.view.NumberDrawingView;
import com.valnelin.numbercoloring.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valnelin.namecoloring.Screens.find;
import static com.valnelin.namecoloring.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class NumberColoringScreenTest {

    /**
     * The picture's three colours; swatches and their done marks are found by these exact values.
     */
    private static final int BROWN = Color.rgb(153, 68, 68), BLUE = Color.rgb(60, 113, 242), GREEN = Color.rgb(128, 212, 10);
    private final Application app = RuntimeEnvironment.getApplication();
    /** A downloaded daily picture as the library grid passes it: a brown ring, a blue ring and a green disc on white. */
    private final File picture = new File(app.getFilesDir(), "three_colours.png");
    /**
     * Passed as INTENT_THUMBS; the same string becomes the saved project's name, and its hashCode
     * names the .art file.
     */
    private final String ART = "file://" + picture;
    private NumberColoringScreen screen;
    private NumberDrawingView drawing;

    @Before
    public void setUp() throws Exception {
        // Copied from the test resources so the screen reads the picture by file path, as it would
        // a downloaded one.
        Files.copy(getClass().getResourceAsStream("/three_colours.png"), picture.toPath());
    }

    /**
     * Swatch numbers follow palette order 1 to 3. Green tapped on a blue cell fills nothing, and
     * on the centre fills one cell; the eraser turns it back to gray 180. Fill-all covers the 680
     * green cells and shows the done mark; erasing one hides the mark and refilling it shows the
     * mark again.
     */
    @Test
    public void swatchesNumberThePictureColoursAndTapsFillEraseAndFillAllOneColour() throws Exception {
        open(new Intent(app, NumberColoringScreen.class).putExtra("INTENT_THUMBS", ART));
        LinearLayout palette = screen.findViewById(R.id.layoutColor1);
        assertEquals(3, palette.getChildCount());
        for (int colour : new int[]{BROWN, BLUE, GREEN}) {
            assertEquals("" + (palette.indexOfChild(swatch(colour)) + 1), ((TextView) swatch(colour).findViewById(R.id.textName)).getText().toString());
        }

        Rect pic = picture();
        // 41/160 of the width is the middle of column 20 of 80 cells, since (20 + 0.5) / 80 =
        // 41/160; along the centre row that cell lies on the blue ring.
        int cx = pic.centerX(), cy = pic.centerY(), blueX = pic.left + pic.width() * 41 / 160;
        pick(GREEN);
        tap(blueX, cy);
        assertEquals(0, filled());
        tap(cx, cy);
        assertEquals(1, filled());
        assertEquals(GREEN, shot().getPixel(cx, cy));
        assertEquals(View.GONE, doneMark(GREEN).getVisibility());

        screen.onEraserClick(null);
        tap(cx, cy);
        assertEquals(0, filled());
        // 180 is the gray of unfilled green cells, so the erased cell looks unfilled again.
        assertEquals(180, gray(shot().getPixel(cx, cy)));

        screen.onSwipeClick(null);
        // 680 is the number of green cells, all filled by one fill-all.
        assertEquals(680, filled());
        assertEquals(View.VISIBLE, doneMark(GREEN).getVisibility());
        assertEquals(View.GONE, doneMark(BLUE).getVisibility());
        // A tenth of the width right of centre is still inside the green disc, so it is filled
        // too.
        assertEquals(GREEN, shot().getPixel(cx + pic.width() / 10, cy));

        screen.onEraserClick(null);
        tap(cx, cy);
        // Erasing one of the 680 filled cells leaves 679.
        assertEquals(679, filled());
        assertEquals(View.GONE, doneMark(GREEN).getVisibility());
        // picking a swatch puts the eraser away; filling the last cell brings the mark back
        pick(GREEN);
        tap(cx, cy);
        assertEquals(680, filled());
        assertEquals(View.VISIBLE, doneMark(GREEN).getVisibility());
    }

    /**
     * Two pluses grow the unfilled green area by more than 5%. One minus shrinks it but keeps it
     * above the fitted size. Fit view brings back exactly the first area.
     */
    @Test
    public void plusZoomsInMinusBackAndFitRestoresThePicture() throws Exception {
        open(new Intent(app, NumberColoringScreen.class).putExtra("INTENT_THUMBS", ART));
        int fit = greenArea();
        screen.onPlusClick(null);
        screen.onPlusClick(null);
        int zoomed = greenArea();
        assertTrue(zoomed > fit * 1.05);
        screen.onMinusClick(null);
        int out = greenArea();
        assertTrue(out < zoomed && out > fit);
        screen.onFitViewClick(null);
        assertEquals(fit, greenArea());
    }

    @Test
    public void aTapAtAnyZoomFillsTheCellDrawnUnderTheFinger() throws Exception {
        // zoom takes 0 and then 15, since 0 + 15 < 16 but 30 is not, so the tap is checked at fit
        // and after 15 pluses.
        for (int zoom = 0; zoom < 16; zoom += 15) {
            open(new Intent(app, NumberColoringScreen.class).putExtra("INTENT_THUMBS", ART));
            for (int i = 0; i < zoom; i++) screen.onPlusClick(null);
            Bitmap shot = shot();
            int y = shot.getHeight() / 2, edge = 0;
            // where the gray turns from the blue ring's (111) to the green disc's (180) along this row
            for (int x = 1; x < shot.getWidth() && edge == 0; x++) {
                // gray >= 0 skips pixels that are not plain gray. 146 lies between blue's 111 and
                // green's 180, so edge is the first pixel on the green side.
                if (gray(shot.getPixel(x - 1, y)) >= 0 && gray(shot.getPixel(x - 1, y)) < 146 && gray(shot.getPixel(x, y)) >= 146) edge = x;
            }
            pick(GREEN);
            // Two pixels left of the edge is still blue, so picking green there fills nothing; one
            // pixel right is green and fills.
            tap(edge - 2, y);
            assertEquals("zoom " + zoom, 0, filled());
            tap(edge + 1, y);
            assertEquals("zoom " + zoom, 1, filled());
            assertEquals(GREEN, shot().getPixel(edge + 1, y));
            pick(BLUE);
            // Blue is then tapped on the cell left of the border, and the pixel three left of the
            // edge must show blue.
            tap(edge - 2, y);
            // (the next cell's fill overlaps the border by half a content pixel)
            assertEquals(BLUE, shot().getPixel(edge - 3, y));
        }
    }

    /**
     * Saving with nothing filled shows fill_color_before_save and starts nothing. After one filled
     * cell, saving writes the project file and the coloured picture, caches the bitmap, finishes
     * and opens ShareScreen.
     */
    @Test
    public void saveWithNothingFilledWarnsAndWithFilledCellsWritesPictureAndProjectThenShares() throws Exception {
        open(new Intent(app, NumberColoringScreen.class).putExtra("INTENT_THUMBS", ART));
        screen.onSavePressed(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The warning is looked for among the window's views, and no activity may have been
        // started.
        assertNotNull(find(screen.getWindow().getDecorView(), app.getString(R.string.fill_color_before_save)));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Cleared so the later non-null check proves that this save filled the cache.
        ArtResources.cachedBitmap = null;
        Rect pic = picture();
        pick(GREEN);
        // the middle of cell (40, 40)
        tap(pic.left + pic.width() * 81 / 160, pic.top + pic.height() * 81 / 160);
        screen.onSavePressed(null);
        final Intent[] next = new Intent[1];
        // The save completes asynchronously, so the test polls until a started activity appears.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
            }
        });
        assertEquals(ShareScreen.class.getName(), next[0].getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertNotNull(ArtResources.cachedBitmap);

        Project project = ArtFileIo.loadArt(ArtResources.getProjectsDir(app) + ART.hashCode() + ".art");
        assertNotNull(project);
        assertEquals(ART, project.getName());
        assertEquals(1, count(project.getColors(), 1));
        // The state array is row-major with 80 cells per row, so cell (40, 40) is index 40 * 80 +
        // 40 = 3240.
        assertEquals(1, project.getColors()[40 * 80 + 40]);
        Bitmap saved = BitmapFactory.decodeFile(project.getPath());
        assertNotNull(saved);
        int centre = saved.getPixel(saved.getWidth() * 81 / 160, saved.getWidth() * 81 / 160);
        // The filled centre cell must come out green in the saved picture: low blue and high green
        // channels.
        assertTrue(Color.blue(centre) < 80 && Color.green(centre) > 150);
    }

    /**
     * Back with nothing filled finishes and writes no .art file. After a green fill-all, back
     * saves 680 filled states and the picture before closing and opens nothing. Reopened with
     * is_project, a blue fill-all is saved over the same files.
     */
    @Test
    public void backLeavesAtOnceWhenNothingIsFilledAndOtherwiseSavesBeforeClosing() throws Exception {
        open(new Intent(app, NumberColoringScreen.class).putExtra("INTENT_THUMBS", ART));
        screen.onHomePressed(null);
        assertTrue(screen.isFinishing());
        assertFalse(new File(ArtResources.getProjectsDir(app) + ART.hashCode() + ".art").exists());

        open(new Intent(app, NumberColoringScreen.class).putExtra("INTENT_THUMBS", ART));
        pick(GREEN);
        screen.onSwipeClick(null);
        backUntilClosed();
        String art = ArtResources.getProjectsDir(app) + ART.hashCode() + ".art";
        Project project = ArtFileIo.loadArt(art);
        assertEquals(680, count(project.getColors(), 1));
        assertTrue(new File(project.getPath()).exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        // a reopened project is saved over its own picture and project file
        open(new Intent(app, NumberColoringScreen.class).putExtra("INTENT_THUMBS", art).putExtra("is_project", true));
        pick(BLUE);
        screen.onSwipeClick(null);
        backUntilClosed();
        // 680 green plus 1320 blue filled cells give 2000 states equal to 1.
        assertEquals(680 + 1320, count(ArtFileIo.loadArt(art).getColors(), 1));
        assertEquals(project.getPath(), ArtFileIo.loadArt(art).getPath());
        // One file in each directory shows the reopened project overwrote its picture and project
        // file rather than adding new ones.
        assertEquals(1, new File(ArtResources.getTempColoredDir(app)).list().length);
        assertEquals(1, new File(ArtResources.getProjectsDir(app)).list().length);
    }

    @Test
    public void aReopenedProjectMarksDoneOnlyTheColoursWhollyFilled() throws Exception {
        // 6400 = 80 × 80, one state per cell, with index y * 80 + x, as i % 80 and i / 80 read
        // back.
        int[] states = new int[6400];
        Bitmap art = BitmapFactory.decodeFile(picture.getPath());
        for (int i = 0; i < 6400; i++) {
            int colour = art.getPixel(i % 80, i / 80);
            // every brown cell, and the green cells of the disc's upper half
            if (colour == BROWN || (colour == GREEN && i < 40 * 80)) states[i] = 1;
        }
        Project saved = new Project();
        saved.setName(ART);
        saved.setColors(states);
        // saveArt returns the written .art file, whose path is then opened as the project.
        File file = ArtFileIo.saveArt(app, saved, null);
        open(new Intent(app, NumberColoringScreen.class).putExtra("INTENT_THUMBS", file.getPath()).putExtra("is_project", true));
        // Brown is wholly filled, so its mark shows. Green is only half filled and blue not at
        // all, so their marks stay hidden.
        assertEquals(View.VISIBLE, doneMark(BROWN).getVisibility());
        assertEquals(View.GONE, doneMark(GREEN).getVisibility());
        assertEquals(View.GONE, doneMark(BLUE).getVisibility());
    }

    /**
     * ColorPalette.populate builds swatches for a colour list and reports a click by index, so
     * clicking the second of brown and blue gives 1. The drawing view is then reloaded from the
     * first built-in art, and a tap on its centre cell, with that cell's colour selected, fills
     * one cell.
     */
    @Test
    public void aSwatchReportsItsPositionAndAPictureGivenByResourceIsFilledByATap() throws Exception {
        open(new Intent(app, NumberColoringScreen.class).putExtra("INTENT_THUMBS", ART));
        LinearLayout row = new LinearLayout(screen);
        int[] chosen = {-1};
        ColorPalette.populate(screen, row, null, null, index -> chosen[0] = index, new ArrayList<>(Arrays.asList(BROWN, BLUE)), new Point(800, 800));
        row.getChildAt(1).findViewById(R.id.imageColor).performClick();
        assertEquals(1, chosen[0]);

        int id = ArtResources.pixelImageIds[0];
        // Scaling the resource to 80 × 80 without filtering keeps one unblended pixel per cell, so
        // the centre pixel is the number to select.
        Bitmap cells = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(app.getResources(), id), 80, 80, false);
        drawing.setBlockListener(null);
        drawing.setSelectedImage(id);
        drawing.loadBlocks();
        drawing.setSelectedNumber(cells.getPixel(40, 40));
        Rect pic = picture();
        tap(pic.left + pic.width() * 81 / 160, pic.top + pic.height() * 81 / 160);
        assertEquals(1, filled());
    }

    /**
     * A picture file that does not exist must finish the screen and show the unable_to_load_art
     * toast.
     */
    @Test
    public void aPictureThatCannotBeLoadedIsReportedAndTheScreenCloses() throws Exception {
        screen = Robolectric.buildActivity(NumberColoringScreen.class,
                new Intent(app, NumberColoringScreen.class).putExtra("INTENT_THUMBS", "file:///nowhere/art.png")).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(app.getString(R.string.unable_to_load_art), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits for the blocks to exist, then shot() idles the looper and draws once, so layout is
     * done before any tap.
     */
    private void open(Intent intent) throws Exception {
        screen = Robolectric.buildActivity(NumberColoringScreen.class, intent).setup().get();
        drawing = screen.findViewById(R.id.numberDrawView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return drawing.getBlocks() != null;
            }
        });
        shot();
    }

    private void backUntilClosed() throws Exception {
        screen.onBackPressed();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /** The view as the user sees it. */
    private Bitmap shot() {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shot = Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888);
        drawing.draw(new Canvas(shot));
        return shot;
    }

    /** Where the picture is drawn in the view. */
    private Rect picture() {
        Bitmap shot = shot();
        // Starts inverted, with left and top at the size and right and bottom at -1, so the first
        // union shrinks it to that pixel.
        Rect r = new Rect(shot.getWidth(), shot.getHeight(), -1, -1);
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                // Only fully opaque pixels count as the picture.
                if (Color.alpha(shot.getPixel(x, y)) == 255) r.union(x, y);
            }
        }
        // union keeps right and bottom inclusive; adding one makes them exclusive as Rect expects.
        // For example, pixels 10 to 89 give a width of 80.
        r.right++;
        r.bottom++;
        return r;
    }

    /** Pixels of the green disc drawn in gray. */
    private int greenArea() {
        Bitmap shot = shot();
        int n = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                // The range 150 to 230 keeps green's 180 and leaves out blue 111, brown 86 and
                // white 255.
                if (gray(shot.getPixel(x, y)) > 150 && gray(shot.getPixel(x, y)) < 230) n++;
            }
        }
        return n;
    }

    /** The shade of a pixel of the gray picture (green 180, blue 111, brown 86, white 255), or -1 for any other. */
    private static int gray(int pixel) {
        // Unfilled cells are gray, so red equals blue; a filled colour such as green (128, 212,
        // 10) fails this test and gives -1.
        return Color.alpha(pixel) == 255 && Color.red(pixel) == Color.blue(pixel) ? Color.red(pixel) : -1;
    }

    private void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap, not a drag.
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private View swatch(int colour) {
        LinearLayout palette = screen.findViewById(R.id.layoutColor1);
        for (int i = 0; i < palette.getChildCount(); i++) {
            View image = palette.getChildAt(i).findViewById(R.id.imageColor);
            // a plain swatch shows its colour; the selected one has a bordered shape
            if (image.getBackground() instanceof ColorDrawable ? ((ColorDrawable) image.getBackground()).getColor() == colour
                    : ((GradientDrawable) image.getBackground()).getColor().getDefaultColor() == colour)
                return palette.getChildAt(i);
        }
        throw new AssertionError("no swatch of " + Integer.toHexString(colour));
    }

    private void pick(int colour) {
        swatch(colour).findViewById(R.id.imageColor).performClick();
    }

    private View doneMark(int colour) {
        return swatch(colour).findViewById(R.id.imageDone);
    }

    private int filled() {
        int n = 0;
        // A region counts as filled only when its state is 1, the same value counted in saved
        // projects' colour arrays.
        for (Region region : drawing.getBlocks()) if (region.getFillState() == 1) n++;
        return n;
    }

    private static int count(int[] values, int value) {
        int n = 0;
        for (int v : values) if (v == value) n++;
        return n;
    }
}
