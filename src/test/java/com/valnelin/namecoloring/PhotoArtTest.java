package com.valnelin.namecoloring;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.cropperlibrary.CropFragment;
import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.valnelin.inapppurchase.InAppPurchaseOptionsActivity;
import com.valnelin.namecoloring.fragment.PhotoArtFragment;
import com.valnelin.namecoloring.model.Project;
import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.namecoloring.util.ArtFileIo;
import com.valnelin.namecoloring.util.ArtResources;
import com.valnelin.namecoloring.util.BitmapLoader;
import com.valnelin.numbercoloring.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.valnelin.namecoloring.Screens.find;

@RunWith(RobolectricTestRunner.class)
public class PhotoArtTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void prepare() throws Exception {
        StandIns.prepare();
        CropFragment.croppedBitmap = null;
        ArtResources.cachedBitmap = null;
    }

    @Test
    public void createPhotoArtPicksAPictureCropsItSquareAndColorsTheCrop() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.png");
        Bitmap halves = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(halves).drawRect(200, 0, 400, 300, blue);
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        HomeScreen home = home();
        createTile(home).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GalleryTabActivity.class.getName(), pick.intent.getComponent().getClassName());
        GalleryTabActivity gallery = Robolectric.buildActivity(GalleryTabActivity.class, pick.intent).setup().get();
        assertEquals("Select Image", ((TextView) gallery.findViewById(R.id.textGalleryTitle)).getText().toString());
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(home).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        ShadowActivity.IntentForResult cropping = shadowOf(home).getNextStartedActivityForResult();
        final CropperLibMainActivity crop = Robolectric.buildActivity(CropperLibMainActivity.class, cropping.intent).setup().get();
        assertEquals(View.GONE, crop.findViewById(R.id.layout_ratio).getVisibility());
        final View progress = ((ViewGroup) crop.findViewById(R.id.cropImageView)).getChildAt(0);
        waitFor(() -> progress.getVisibility() == View.GONE);
        crop.findViewById(R.id.btn_done).performClick();
        waitFor(crop::isFinishing);
        Bitmap cropped = CropFragment.croppedBitmap;
        assertEquals(240, cropped.getWidth());
        assertEquals(240, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(10, 120));
        assertEquals(Color.BLUE, cropped.getPixel(230, 120));
        shadowOf(home).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageNumberColoringScreen.class.getName(), next.getComponent().getClassName());
        ImageNumberColoringScreen coloring = Robolectric.buildActivity(ImageNumberColoringScreen.class, next).setup().get();
        final LinearLayout palette = (LinearLayout) coloring.findViewById(R.id.layoutColor1);
        waitFor(() -> palette.getChildCount() > 0);
        assertEquals(2, palette.getChildCount());
    }

    @Test
    public void createTileAsksForStorageOffersSettingsOnRefusalAndPastThreePicturesOpensThePurchase() throws Exception {
        HomeScreen home = home();
        createTile(home).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(121, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(STORAGE)));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());

        home.onRequestPermissionsResult(121, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settle();
        assertNotNull(find(home.getWindow().getDecorView(), app.getString(R.string.permissions_not_granted_rw)));
        find(home.getWindow().getDecorView(), "Settings").performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(121, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(GalleryTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AppPreferences.setSavedCount(app, 3);
        createTile(home).performClick();
        assertEquals(GalleryTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AppPreferences.setSavedCount(app, 4);
        createTile(home).performClick();
        assertEquals(InAppPurchaseOptionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.get_pro_for_art), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aColoredPhotoIsReducedSavedCountedAndTheTabOffersResumeOrStartNew() throws Exception {
        // Column 0 is (200, 10, 255), which rounds to (191, 0, 255); columns 1..29 hold 29 more
        // colours already on the rounding steps; the rest is white.
        int[] steps = {0, 63, 127, 191, 255};
        Bitmap picture = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int x = 0; x < 30; x++) {
            int color = x == 0 ? Color.rgb(200, 10, 255) : Color.rgb(steps[x % 5], steps[x / 5 % 5], steps[x / 25]);
            for (int y = 0; y < 80; y++) picture.setPixel(x, y, color);
        }
        CropFragment.croppedBitmap = picture;
        Intent intent = new Intent(app, ImageNumberColoringScreen.class).putExtra("is_color_reduced", false);
        ActivityController<ImageNumberColoringScreen> controller = Robolectric.buildActivity(ImageNumberColoringScreen.class, intent).setup();
        ImageNumberColoringScreen coloring = controller.get();
        final LinearLayout palette = (LinearLayout) coloring.findViewById(R.id.layoutColor1);
        waitFor(() -> palette.getChildCount() > 0);

        File[] saved = new File(ArtResources.getUserArtDir(app)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertEquals(1, AppPreferences.getSavedCount(app));
        Bitmap reduced = BitmapFactory.decodeFile(saved[0].getPath());
        HashSet<Integer> colors = new HashSet<>();
        for (int x = 0; x < 80; x++) colors.add(reduced.getPixel(x, 40));
        colors.remove(Color.WHITE);
        assertEquals(24, colors.size());
        assertEquals(24, palette.getChildCount());
        assertEquals(Color.rgb(191, 0, 255), reduced.getPixel(0, 0));
        assertEquals(picture.getPixel(23, 79), reduced.getPixel(23, 79));
        assertEquals(Color.WHITE, reduced.getPixel(24, 0));

        View screen = coloring.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        coloring.findViewById(R.id.imageViewSwipe).performClick();
        coloring.onSavePressed(null);
        waitFor(coloring::isFinishing);
        controller.pause().stop().destroy();
        assertEquals(ShareScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(ArtResources.cachedBitmap);
        Project project = ArtFileIo.loadArt(ArtResources.getProjectsDir(app) + saved[0].getAbsolutePath().hashCode() + ".art");
        assertTrue(new File(project.getPath()).exists());
        assertTrue(Arrays.stream(project.getColors()).anyMatch(c -> c == 1));

        HomeScreen home = home();
        final RecyclerView list = photoArt(home);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_resume).performClick();
        Intent resume = shadowOf(app).getNextStartedActivity();
        assertEquals(NumberColoringScreen.class.getName(), resume.getComponent().getClassName());
        assertTrue(resume.getBooleanExtra("is_project", false));
        assertEquals(ArtResources.getProjectsDir(app) + saved[0].getAbsolutePath().hashCode() + ".art", resume.getStringExtra("INTENT_THUMBS"));

        list.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_start_new).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageNumberColoringScreen.class.getName(), again.getComponent().getClassName());
        assertEquals(saved[0].getAbsolutePath(), again.getStringExtra("INTENT_THUMBS"));
        assertTrue(again.getBooleanExtra("is_color_reduced", false));
        ImageNumberColoringScreen restart = Robolectric.buildActivity(ImageNumberColoringScreen.class, again).setup().get();
        final LinearLayout restartPalette = (LinearLayout) restart.findViewById(R.id.layoutColor1);
        waitFor(() -> restartPalette.getChildCount() > 0);
        assertEquals(24, restartPalette.getChildCount());
        assertEquals(1, new File(ArtResources.getUserArtDir(app)).listFiles().length);
        assertEquals(1, AppPreferences.getSavedCount(app));
        assertFalse(restart.isFinishing());
    }

    @Test
    public void nothingToColorClosesTheScreenWithAMessage() throws Exception {
        ImageNumberColoringScreen coloring = Robolectric.buildActivity(ImageNumberColoringScreen.class,
                new Intent(app, ImageNumberColoringScreen.class).putExtra("is_color_reduced", true)).setup().get();
        waitFor(coloring::isFinishing);
        assertEquals(app.getString(R.string.unable_to_load_art), ShadowToast.getTextOfLatestToast());
        // a picture the media store has no row for
        assertNull(BitmapLoader.loadScaledBitmap(app, 80, 80, true, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 404), null));
    }

    private HomeScreen home() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return home;
    }

    private static RecyclerView photoArt(HomeScreen home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PhotoArtFragment) return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        }
        return null;
    }

    private View createTile(HomeScreen home) throws Exception {
        final RecyclerView list = photoArt(home);
        waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0).findViewById(R.id.iv_createart);
    }

    private static void settle() throws Exception {
        waitFor(() -> true);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
