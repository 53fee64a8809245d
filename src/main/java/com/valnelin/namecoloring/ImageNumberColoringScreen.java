/*
 * Runs a paint-by-number screen for one image. The image comes from a static cropped bitmap or
 * from a path in the launching intent, and is shrunk to 80x80. Unless the intent marks it as
 * already reduced, it is quantized into at most 24 non-white colors before being handed to
 * NumberDrawingView with a palette row built by ColorPalette. Loading runs in an AsyncTask whose
 * background step fills the shared color set and list that its UI step later reads. Buttons switch
 * the view between eraser, fill and fit modes, and saving passes the view's bitmap and blocks to
 * SaveCollageTask through a static field.
 */
package com.valnelin.namecoloring;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ads.helper.AdManager;
import com.valnelin.namecoloring.appintro.ui.mainTabs.intro.MainHelp;
import com.valnelin.namecoloring.model.Region;
import com.valnelin.namecoloring.util.ArtResources;
import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.namecoloring.util.BitmapLoader;
import com.valnelin.namecoloring.util.ColorPalette;
import com.valnelin.namecoloring.util.IndexListener;
import com.valnelin.namecoloring.util.SaveCollageTask;
import com.valnelin.namecoloring.view.NumberDrawingView;
import com.valnelin.numbercoloring.R;
import com.km.cropperlibrary.CropFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

public class ImageNumberColoringScreen extends AppCompatActivity implements NumberDrawingView.BlockListener {



    /**
     * Request code that onRequestPermissionsResult matches before reacting to a storage permission
     * answer.
     */
    private static final int RC_HANDLE_STORAGE = 127;
    private NumberDrawingView numberDrawingView;
    private LinearLayout colorLayout;
    private ProgressDialog progressDialog;
    private ImageView swipeButton;
    private ImageView eraserButton;
    private Point screenSize;
    private String thumbsPath;
    /**
     * Taken from the intent; when true the loaded image is used as-is, with no quantizing, no file
     * write and no usage count.
     */
    private boolean colorReduced;
    /**
     * Set only when a freshly quantized image was written by saveBitmapToFile; saving prefers its
     * path over thumbsPath.
     */
    private File savedFile;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        numberDrawingView = (NumberDrawingView) findViewById(R.id.numberDrawView);

        numberDrawingView.setBlockListener(this);

        colorLayout = (LinearLayout) findViewById(R.id.layoutColor1);
        eraserButton = (ImageView) findViewById(R.id.imageViewEraser);
        swipeButton = (ImageView) findViewById(R.id.imageViewSwipe);

        // May be null or empty; loadArt then falls back on nothing and the screen closes with a
        // toast.
        thumbsPath = getIntent().getStringExtra("INTENT_THUMBS");
        colorReduced = getIntent().getBooleanExtra("is_color_reduced", false);
        numberDrawingView.setShowGrid(true);
        // The task's onPostExecute reads screenSize, but it is posted to the main thread and so
        // runs after onCreate returns, by which time the next line has set it.
        loadArt();
        screenSize = getScreenSize();
        if (AdManager.isReady(getApplication())){
            AdManager.showAd();
        }
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isReady(getApplication())){
            AdManager.showAd();
        }
        // With nothing filled, a normal back closes the screen; otherwise the work is saved first
        // and the screen finishes only from the save callback.
        if (numberDrawingView.hasFilledBlocks()) {
            saveAndExit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Filled by reduceColors on the background thread, or by prepareBitmap when empty, and later
     * handed to the view; being a HashSet, duplicates collapse and iteration order is not
     * insertion order.
     */
    private HashSet<Integer> paletteColors = new HashSet<>();
    /**
     * Copy of paletteColors in the set's iteration order, used for the palette row and the first
     * selected color.
     */
    private ArrayList<Integer> paletteColorList = new ArrayList<>();

    /**
     * Each channel is rounded to a multiple of divider and lowered by one, clamped at zero; with
     * divider 64, red 200 gives (200+32)/64*64-1 = 191, red 10 gives -1 then 0, and red 255 gives
     * 255, so channels land on 0, 63, 127, 191 or 255.
     */
    public Bitmap reduceColors(Bitmap bitmap, int divider) {
        final int size = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[size];
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // A separate output array, so the source pixels stay untouched while the loop reads them.
        int[] reducedPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Walks column by column, so when the palette fills up, the first 24 colors met in that
        // order are the ones kept.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int index = y * width + x;
                int color = pixels[index];
                int alpha = Color.alpha(color);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                int r = (((red + divider / 2) / divider * divider)) - 1;
                if (r < 0)
                    r = 0;
                int g = (((green + divider / 2) / divider * divider)) - 1;
                if (g < 0)
                    g = 0;
                int b = (((blue + divider / 2) / divider * divider)) - 1;
                if (b < 0)
                    b = 0;

                // New colors are admitted while the set holds 23 or fewer, so it tops out at 24
                // entries; once full, only colors already in it survive.
                boolean add = paletteColors.size() <= 23 || paletteColors.contains(Color.argb(alpha, r, g, b));
                if (add) {
                    // Opaque white is kept as background and never enters the palette, so it never
                    // becomes a number to color.
                    if (Color.argb(alpha, r, g, b) != Color.WHITE) {

                        paletteColors.add(Color.argb(alpha, r, g, b));
                        reducedPixels[index] = Color.argb(alpha, r, g, b);
                    } else {
                        reducedPixels[index] = Color.WHITE;
                    }
                } else {
                    // Pixels whose color did not fit in the palette become white and are treated
                    // as background.
                    reducedPixels[index] = Color.WHITE;
                }

            }
        }
        // A fresh ARGB_8888 bitmap is built rather than writing back into the input, which may not
        // be mutable.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(reducedPixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private boolean saveBitmapToFile(Bitmap bitmap) {
        File rootDir = new File(ArtResources.getUserArtDir(getBaseContext()));
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        // The name joins the app name and the current time in milliseconds, so each save gets a
        // new PNG in the user art directory.
        String fileName = getString(R.string.app_name) + System.currentTimeMillis() + ".png";
        savedFile = new File(rootDir, fileName);
        try (FileOutputStream stream = new FileOutputStream(savedFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            // The result is true once the PNG bytes are flushed; prepareBitmap does not check it.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // a failed write leaves no file for saving to prefer over thumbsPath
            savedFile = null;
        }
        return false;
    }

    private void incrementUsageCount() {
        // Read-add-write on the stored count, called once per newly quantized image.
        int newCount = AppPreferences.getSavedCount(this) + 1;
        AppPreferences.setSavedCount(this, newCount);
    }

    private void loadArt() {
        new AsyncTask<Void, Bitmap, Void>() {

            private Bitmap thumb;


            @Override
            protected void onPreExecute() {
                // The dialog field is shared with onPostExecute, which dismisses it whatever the
                // outcome.
                progressDialog = new ProgressDialog(ImageNumberColoringScreen.this);
                progressDialog.setTitle(getString(R.string.plz_wait));
                progressDialog.setMessage(getString(R.string.preparing_msg));
                progressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // A bitmap left by the crop screen wins over the intent path; scaling to 80x80
                // without filtering keeps hard pixel edges, which the color grid needs.
                if (CropFragment.croppedBitmap != null) {
                    thumb = Bitmap.createScaledBitmap(CropFragment.croppedBitmap, 80, 80, false);
                    if (thumb != null)
                        prepareBitmap(thumb);
                } else if (!TextUtils.isEmpty(thumbsPath)) {
                    // A null thumb here leaves the field null, which onPostExecute treats as a
                    // load failure.
                    thumb = BitmapLoader.loadScaledBitmap(getBaseContext(), 80, 80, true, null, thumbsPath);
                    if (thumb != null) {
                        prepareBitmap(thumb);
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Bitmap... values) {
                // Runs on the main thread, so the view gets the image before the palette and
                // blocks are set up.
                if (values[0] != null)
                    numberDrawingView.setSelectedImage(values[0]);
                super.onProgressUpdate(values);
            }


            // Runs on the background thread inside doInBackground, so reduceColors and the file
            // write stay off the UI.
            private void prepareBitmap(Bitmap thumb) {


                Bitmap tempBitmap;
                if (!colorReduced) {
                    tempBitmap = reduceColors(thumb, 64);
                    saveBitmapToFile(tempBitmap);
                    incrementUsageCount();
                } else {
                    tempBitmap = thumb;
                }
                publishProgress(tempBitmap);
                int width = tempBitmap.getWidth();
                int height = tempBitmap.getHeight();
                // Still empty when the image came in already reduced, or was all white; the
                // palette is then gathered from every non-white pixel with no cap.
                if (paletteColors.size() == 0) {
                    int[] pixels = new int[width * height];
                    tempBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            int index = y * width + x;
                            if (pixels[index] != Color.WHITE) {
                                paletteColors.add(pixels[index]);
                            }
                        }
                    }

                }
                // Rebuilt from the set each time so the list and the set hold the same colors.
                paletteColorList.clear();
                paletteColorList.addAll(paletteColors);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Covers both a missing source and a failed load; the screen closes because there
                // is nothing to color.
                if (thumb == null) {
                    Toast.makeText(ImageNumberColoringScreen.this, R.string.unable_to_load_art, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    if (paletteColorList != null && paletteColorList.size() > 0) {
                        // Starts with the first palette entry selected so a tap can fill at once.
                        numberDrawingView.setSelectedNumber(paletteColorList.get(0));
                    }
                    ColorPalette.populate(ImageNumberColoringScreen.this, colorLayout, null, null, new IndexListener() {
                        @Override
                        public void onSelected(int index) {
                            // Picking a color leaves eraser mode and resets both tool buttons to
                            // their plain look.
                            eraserButton.setBackgroundColor(Color.TRANSPARENT);
                            eraserButton.setImageResource(R.drawable.ic_eraser);
                            numberDrawingView.setEraserModeOn(false);
                            swipeButton.setBackgroundColor(Color.TRANSPARENT);
                            swipeButton.setImageResource(R.drawable.ic_format_color_fill);
                            numberDrawingView.setSelectedNumber(paletteColorList.get(index));
                        }
                    }, paletteColorList, screenSize);
                    // The view gets the color set before loadBlocks, which comes before
                    // startAutoZoom.
                    numberDrawingView.setColorPalette(paletteColors);
                    numberDrawingView.loadBlocks();
                    numberDrawingView.startAutoZoom();
                }
                if (progressDialog != null)
                    progressDialog.dismiss();
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // Clears the static bitmap so a later opening of this screen falls back on the intent path
        // instead of reusing an old crop.
        if (CropFragment.croppedBitmap != null) {
            CropFragment.croppedBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Leaves eraser mode, turns draw mode on and resets the view's zoom and pan.
     */
    public void onFitViewClick(View view) {
        eraserButton.setBackgroundColor(Color.TRANSPARENT);
        eraserButton.setImageResource(R.drawable.ic_eraser);
        numberDrawingView.setEraserModeOn(false);
        swipeButton.setBackgroundColor(Color.TRANSPARENT);
        swipeButton.setImageResource(R.drawable.ic_format_color_fill);
        numberDrawingView.setDrawModeOn(true);
        swipeButton.setImageResource(R.drawable.ic_format_color_fill);
        numberDrawingView.resetTransform();

    }

    /**
     * Always turns draw mode on, then toggles the eraser and its button look.
     */
    public void onEraserClick(View view) {

        swipeButton.setBackgroundColor(Color.TRANSPARENT);
        swipeButton.setImageResource(R.drawable.ic_format_color_fill);
        numberDrawingView.setDrawModeOn(true);
        swipeButton.setImageResource(R.drawable.ic_format_color_fill);

        if (!numberDrawingView.isEraserModeOn()) {
            eraserButton.setBackgroundResource(R.drawable.bg_eraser);
            eraserButton.setImageResource(R.drawable.ic_eraser_selected);
            numberDrawingView.setEraserModeOn(true);
        } else {
            eraserButton.setBackgroundColor(Color.TRANSPARENT);
            eraserButton.setImageResource(R.drawable.ic_eraser);
            numberDrawingView.setEraserModeOn(false);
        }
    }

    public void onSwipeClick(View view) {
        eraserButton.setBackgroundColor(Color.TRANSPARENT);
        eraserButton.setImageResource(R.drawable.ic_eraser);
        numberDrawingView.setEraserModeOn(false);

        // When draw mode is already on, the view is asked to fill the selected number.
        if (!numberDrawingView.isDrawModeOn()) {
            swipeButton.setBackgroundResource(R.drawable.bg_swipe);
            swipeButton.setImageResource(R.drawable.ic_format_color_fill_selected);
            numberDrawingView.setDrawModeOn(false);
        } else {
            numberDrawingView.setDrawModeOn(true);
            numberDrawingView.fillSelectedNumber();
            swipeButton.setBackgroundResource(R.drawable.bg_swipe);
            swipeButton.setImageResource(R.drawable.ic_format_color_fill_selected);
        }
    }

    public void onMinusClick(View view) {
        numberDrawingView.zoomOut();
    }

    public void onPlusClick(View view) {
        numberDrawingView.zoomIn();
    }

    public void onHomePressed(View view) {
        this.onBackPressed();
    }

    /**
     * Only saves once at least one block is filled; otherwise a short snackbar explains why.
     */
    public void onSavePressed(View view) {
        if (numberDrawingView.hasFilledBlocks()) {
            saveArtwork();
        } else {
            Snackbar.make(findViewById(R.id.view_tree_parent_layout), R.string.fill_color_before_save, Snackbar.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_coloring, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar home arrow follows the same path as the back key, including the
            // save-before-leave step.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                if (numberDrawingView.hasFilledBlocks()) {
                    saveArtwork();
                } else {
                    Snackbar.make(findViewById(R.id.view_tree_parent_layout), R.string.fill_color_before_save, Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_help:
                // Setting the first-launch flag to true lets the help screen run as on a first
                // launch; the extras tell it where it was opened from.
                AppPreferences.setFirstTimeLaunch(this, true);
                Intent introIntent = new Intent(this, MainHelp.class);
                introIntent.putExtra("fromInner", true);
                introIntent.putExtra("fromColoring", true);
                startActivity(introIntent);
                break;
        }
        // The base class is always called, even for items handled here.
        return super.onOptionsItemSelected(item);
    }


    public static void openAppSettings(Activity activity) {
        // A package: URI of this app opens its system details page, where the user can grant
        // permissions; NEW_TASK lets it start from any Activity.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Save once storage access is granted, otherwise offer the app settings
        if (requestCode == RC_HANDLE_STORAGE) {
            if (hasStoragePermission()) {
                saveArtwork();
            } else {
                // The snackbar stays until acted on, since the save cannot continue without the
                // permission.
                Snackbar.make(findViewById(R.id.view_tree_parent_layout), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openAppSettings(ImageNumberColoringScreen.this);
                            }
                        }).show();

            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void saveArtwork() {
        // The bitmap is passed through a static field, which stays set after this screen finishes.
        ArtResources.cachedBitmap = numberDrawingView.getSaveBitmap();
        final Region[] blocks = numberDrawingView.getBlocks();
        String imagePath = null;
        // Prefers the quantized file written at load time; an image that came in already reduced
        // uses its original path.
        if (savedFile != null)
            imagePath = savedFile.getAbsolutePath();
        else
            imagePath = thumbsPath;
        new SaveCollageTask(ImageNumberColoringScreen.this, ArtResources.cachedBitmap, imagePath, null, blocks, null, new SaveCollageTask.OnSaveListener() {
            @Override
            public void onSaved(File file) {
                // Leads on to ShareScreen and closes this screen, so back from ShareScreen does
                // not return here.
                Intent intent = new Intent(ImageNumberColoringScreen.this, ShareScreen.class);
                startActivity(intent);
                finish();
            }
        }).execute();
    }

    /**
     * Same save as saveArtwork, but only finishes, and does so after the task reports back, not
     * right away.
     */
    private void saveAndExit() {
        ArtResources.cachedBitmap = numberDrawingView.getSaveBitmap();
        final Region[] blocks = numberDrawingView.getBlocks();
        String imagePath = null;
        if (savedFile != null)
            imagePath = savedFile.getAbsolutePath();
        else
            imagePath = thumbsPath;
        new SaveCollageTask(ImageNumberColoringScreen.this, ArtResources.cachedBitmap, imagePath, null, blocks, null, new SaveCollageTask.OnSaveListener() {
            @Override
            public void onSaved(File file) {
                finish();
            }
        }).execute();
    }

    private boolean hasStoragePermission() {
        // checkCallingOrSelfPermission also grants when the caller is this app itself.
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private Point getScreenSize() {
        Point size = new Point();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Size in raw pixels of the default display, used by ColorPalette.populate to size the
        // palette row.
        size.x = metrics.widthPixels;
        size.y = metrics.heightPixels;
        return size;
    }

    @Override
    public void onBlockUpdated(int index, boolean isFinished) {
        // The index is taken as 1-based, so index 1 maps to the first palette child; each child
        // must be a RelativeLayout that holds an imageDone view.
        RelativeLayout swatch = (RelativeLayout) colorLayout.getChildAt(index - 1);
        swatch.findViewById(R.id.imageDone).setVisibility(isFinished ? View.VISIBLE : View.GONE);
        // postInvalidate redraws the child even if the view calls this from off the main thread.
        swatch.postInvalidate();
    }
}
