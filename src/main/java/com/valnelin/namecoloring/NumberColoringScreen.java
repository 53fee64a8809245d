/*
 * Runs a color-by-number session. It gets an image from the launching intent, either from a saved
 * project or from a plain path, and decodes it on a background thread. It builds the palette from
 * the image's colors, then gives the image, the palette and any saved block states to
 * NumberDrawingView. The tool buttons switch the view between eraser and fill modes. The view
 * reports each changed number through onBlockUpdated, which shows or hides that swatch's done
 * mark. Saving renders the view to a bitmap, stores it in the static ArtResources.cachedBitmap and
 * runs SaveCollageTask with the block list, then either opens ShareScreen or finishes.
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
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ads.helper.AdManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnelin.namecoloring.appintro.ui.mainTabs.intro.MainHelp;
import com.valnelin.namecoloring.model.Project;
import com.valnelin.namecoloring.model.Region;
import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.namecoloring.util.ArtFileIo;
import com.valnelin.namecoloring.util.ArtResources;
import com.valnelin.namecoloring.util.ColorPalette;
import com.valnelin.namecoloring.util.IndexListener;
import com.valnelin.namecoloring.util.SaveCollageTask;
import com.valnelin.namecoloring.view.NumberDrawingView;
import com.valnelin.numbercoloring.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class NumberColoringScreen extends AppCompatActivity implements
        NumberDrawingView.BlockListener {

    /**
     * Set in onCreate and used by every tool handler. The activity registers itself as this view's
     * BlockListener before loading starts.
     */
    private NumberDrawingView drawingView;
    /**
     * Image source used both for decoding and for SaveCollageTask. For a project it comes from the
     * loaded Project and may be a bare path with no scheme.
     */
    private String imagePath;
    /**
     * True when the intent carries "is_project". INTENT_THUMBS then names a saved project file
     * rather than an image.
     */
    private boolean isProject;
    /**
     * Before toggling, the fill button is drawn unselected and draw mode is turned on, so the two
     * tools never both look selected. The eraser's current state alone decides whether this click
     * turns it on or off.
     */
    public void onEraserClick(View view) {

        swipeButton.setBackgroundColor(Color.TRANSPARENT);
        swipeButton.setImageResource(R.drawable.ic_format_color_fill);
        drawingView.setDrawModeOn(true);

        swipeButton.setImageResource(R.drawable.ic_format_color_fill);
        if (!drawingView.isEraserModeOn()) {
            eraserButton.setBackgroundResource(R.drawable.bg_eraser);
            eraserButton.setImageResource(R.drawable.ic_eraser_selected);
            drawingView.setEraserModeOn(true);
        } else {
            eraserButton.setBackgroundColor(Color.TRANSPARENT);
            eraserButton.setImageResource(R.drawable.ic_eraser);
            drawingView.setEraserModeOn(false);
        }
    }

    /**
     * Always turns the eraser off and always shows the fill button as selected. If draw mode was
     * off it stays off. If draw mode was on it stays on and the view fills the currently selected
     * number.
     */
    public void onSwipeClick(View view) {
        eraserButton.setBackgroundColor(Color.TRANSPARENT);
        eraserButton.setImageResource(R.drawable.ic_eraser);
        drawingView.setEraserModeOn(false);

        if (!drawingView.isDrawModeOn()) {
            swipeButton.setBackgroundResource(R.drawable.bg_swipe);
            swipeButton.setImageResource(R.drawable.ic_format_color_fill_selected);
            drawingView.setDrawModeOn(false);
        } else {
            drawingView.setDrawModeOn(true);
            drawingView.fillSelectedNumber();
            swipeButton.setBackgroundResource(R.drawable.bg_swipe);
            swipeButton.setImageResource(R.drawable.ic_format_color_fill_selected);
        }

    }

    public void onMinusClick(View view) {
        drawingView.zoomOut();

    }

    public void onPlusClick(View view) {
        drawingView.zoomIn();

    }

    /**
     * Holds the palette swatches built by ColorPalette.populate. onBlockUpdated looks up its
     * children by number tag.
     */
    private LinearLayout colorLayout;
    /**
     * Created in the loader's onPreExecute and dismissed in onPostExecute whether or not the image
     * decoded.
     */
    private ProgressDialog progressDialog;

    /**
     * Passed to SaveCollageTask together with projectPath. Both stay null when the screen was not
     * opened on a project.
     */
    private String coloredImagePath;
    private String projectPath;
    private Point screenSize;
    private Project project;
    private ImageView eraserButton;
    private ImageView swipeButton;
    /**
     * Distinct non-white pixel colors of the downsampled image. It is also handed to the view as
     * its palette.
     */
    private HashSet<Integer> colorSet = new HashSet<>();
    /**
     * List copy of colorSet. Swatch order and the initial selection at index 0 follow the set's
     * iteration order.
     */
    private ArrayList<Integer> colorList = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isProject = getIntent().getBooleanExtra("is_project", false);
        // A project's INTENT_THUMBS is a project file path that ArtFileIo.loadArt reads. The
        // project's getName value becomes imagePath and its getPath value becomes
        // coloredImagePath, and both are used again when saving.
        if (isProject) {
            projectPath = getIntent().getStringExtra("INTENT_THUMBS");
            project = ArtFileIo.loadArt(projectPath);
            imagePath = project.getName();
            coloredImagePath = project.getPath();
        } else {
            imagePath = getIntent().getStringExtra("INTENT_THUMBS");
        }


        drawingView = (NumberDrawingView) findViewById(R.id.numberDrawView);
        drawingView.setBlockListener(this);
        colorLayout = (LinearLayout) findViewById(R.id.layoutColor1);
        eraserButton = (ImageView) findViewById(R.id.imageViewEraser);

        swipeButton = (ImageView) findViewById(R.id.imageViewSwipe);
        // remove this to remove grid
        drawingView.setShowGrid(true);
        // Read before loadImage because onPostExecute lays out the palette with this size.
        screenSize = getScreenSize();
        loadImage();

        if (AdManager.isReady(getApplication()))
            AdManager.showAd();
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isReady(getApplication()))
            AdManager.showAd();

        // With at least one filled block, the work is saved and the activity finishes from the
        // save callback. Otherwise the normal back action runs. The ad check comes first in both
        // cases.
        if (drawingView.hasFilledBlocks()) saveImageAndFinish();
        else super.onBackPressed();
    }

    private void loadImage() {
        // Decoding and color scanning run off the main thread. Views are touched only in
        // onPreExecute and onPostExecute, which run on the main thread.
        new AsyncTask<Void, Void, Void>() {
            private Bitmap bitmap;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(NumberColoringScreen.this);
                progressDialog.setTitle(R.string.plz_wait);
                progressDialog.setMessage(getString(R.string.preparing_msg));
                progressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // saved projects store a bare path, so give it a file scheme
                String prefix = isProject && !imagePath.contains("drawable://") && !imagePath.contains("file://") && !imagePath.contains("http://") ? "file://" : "";
                bitmap = ImageLoader.getInstance().loadImageSync(prefix + imagePath);

                // A null bitmap skips palette building, and onPostExecute then shows an error and
                // closes the screen.
                if (bitmap != null) {
                    buildColorSet(bitmap);
                }
                return null;
            }

            private void buildColorSet(Bitmap bitmap) {
                // Scaled to 80×80 without filtering, so the scan always reads 6400 pixels whatever
                // the source size.
                Bitmap reduced = Bitmap.createScaledBitmap(bitmap, 80, 80, false);

                int[] colors = new int[80 * 80];
                reduced.getPixels(colors, 0, 80, 0, 0, 80, 80);
                for (int i = 0; i < 80; i++) {
                    for (int j = 0; j < 80; j++) {
                        // i is the column and j the row. For example, column 3 of row 2 is
                        // colors[2*80+3], which is colors[163].
                        int color = colors[j * 80 + i];
                        // Opaque white pixels never become palette entries. The set drops
                        // repeated colors.
                        if (color != Color.WHITE) colorSet.add(color);
                    }
                }
                colorList.clear();
                // The list is cleared and refilled so it holds exactly the set's colors.
                colorList.addAll(colorSet);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (bitmap != null) {
                    drawingView.setSelectedImage(bitmap);
                    // The guard leaves the selection unset when no non-white color was found.
                    if (colorList != null && colorList.size() > 0)
                        drawingView.setSelectedNumber(colorList.get(0));

                    // Picking a swatch turns the eraser off and draws both tool buttons unselected
                    // before changing the selected number.
                    ColorPalette.populate(NumberColoringScreen.this, colorLayout, null, null, new IndexListener() {
                        @Override
                        public void onSelected(int index) {
                            eraserButton.setBackgroundColor(Color.TRANSPARENT);
                            eraserButton.setImageResource(R.drawable.ic_eraser);
                            drawingView.setEraserModeOn(false);
                            swipeButton.setBackgroundColor(Color.TRANSPARENT);
                            swipeButton.setImageResource(R.drawable.ic_format_color_fill);
                            drawingView.setSelectedNumber(colorList.get(index));
                        }
                    }, colorList, screenSize);
                    // The palette is set first, then the blocks are loaded, then the saved project
                    // colors are applied, so the saved states land on blocks that already exist.
                    // Auto zoom starts last.
                    drawingView.setColorPalette(colorSet);
                    drawingView.loadBlocks();
                    if (isProject)
                        drawingView.applyBlockStates(project.getColors());
                    drawingView.startAutoZoom();
                } else {
                    // Decoding failed, so the user is told and the activity closes. The dialog is
                    // still dismissed below.
                    Toast.makeText(NumberColoringScreen.this, R.string.unable_to_load_art, Toast.LENGTH_LONG).show();
                    finish();
                }
                if (progressDialog != null) progressDialog.dismiss();
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Returns both tools to their defaults (eraser off, fill unselected, draw mode on) and then
     * resets the view's transform.
     */
    public void onFitViewClick(View view) {
        eraserButton.setBackgroundColor(Color.TRANSPARENT);
        eraserButton.setImageResource(R.drawable.ic_eraser);
        drawingView.setEraserModeOn(false);
        swipeButton.setBackgroundColor(Color.TRANSPARENT);
        swipeButton.setImageResource(R.drawable.ic_format_color_fill);
        drawingView.setDrawModeOn(true);
        swipeButton.setImageResource(R.drawable.ic_format_color_fill);
        drawingView.resetTransform();
    }

    public void onHomePressed(View view) {
        onBackPressed();
    }

    public void onSavePressed(View view) {
        // Same check as the menu save action. With nothing filled, only a short snackbar appears.
        if (drawingView.hasFilledBlocks()) {
            saveImage();
        } else {
            Snackbar.make(findViewById(R.id.view_tree_parent_layout), R.string.fill_color_before_save, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_coloring, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save:
                if (drawingView.hasFilledBlocks()) {
                    saveImage();
                } else {
                    Snackbar.make(findViewById(R.id.view_tree_parent_layout), R.string.fill_color_before_save, Snackbar.LENGTH_SHORT).show();
                }
                break;

            case R.id.action_help:

                // Sets the first-launch flag back to true before opening help. The extras mark
                // help as opened from the coloring screen.
                AppPreferences.setFirstTimeLaunch(NumberColoringScreen.this, true);
                Intent i = new Intent(NumberColoringScreen.this, MainHelp.class);
                i.putExtra("fromInner", true);
                i.putExtra("fromColoring", true);
                startActivity(i);

                break;

            case android.R.id.home:
                // The toolbar's up arrow follows the same save-or-leave path as the back button.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the system details screen for this package so the user can grant the permission by
     * hand. NEW_TASK allows starting it from any Activity passed in.
     */
    public static void openAppSettings(final Activity context) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request code 127 ties this handler to a storage request. If write permission is now
        // granted, saving runs at once. Otherwise an indefinite snackbar offers the settings
        // screen.
        switch (requestCode) {
//           READ/WRITE Storage permission
            case 127:
                if (hasStoragePermission())
                    saveImage();
                else
                    Snackbar.make(findViewById(R.id.view_tree_parent_layout), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openAppSettings(NumberColoringScreen.this);
                        }
                    }).show();

                break;


        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Checks write access only.
     */
    private boolean hasStoragePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void saveImage() {
        // The rendered bitmap goes into the static ArtResources.cachedBitmap because ShareScreen
        // reads it from there, not from the intent. Once saved, ShareScreen opens and this
        // activity finishes.
        ArtResources.cachedBitmap = drawingView.getSaveBitmap();
        Region[] blocks = drawingView.getBlocks();
        new SaveCollageTask(this, ArtResources.cachedBitmap, imagePath, coloredImagePath, blocks, projectPath, new SaveCollageTask.OnSaveListener() {
            @Override
            public void onSaved(File outPath) {
                Intent intent = new Intent(NumberColoringScreen.this, ShareScreen.class);
                startActivity(intent);
                finish();
            }
        }).execute();
    }

    /**
     * Same save as saveImage, but the callback only finishes the activity. Back navigation uses
     * it.
     */
    private void saveImageAndFinish() {
        ArtResources.cachedBitmap = drawingView.getSaveBitmap();
        Region[] blocks = drawingView.getBlocks();
        new SaveCollageTask(this, ArtResources.cachedBitmap, imagePath, coloredImagePath, blocks, projectPath, new SaveCollageTask.OnSaveListener() {
            @Override
            public void onSaved(File outPath) {
                finish();
            }
        }).execute();
    }

    private Point getScreenSize() {
        Point size = new Point();
        DisplayMetrics metrics = new DisplayMetrics();
        // Full display size in pixels, taken from the default display's metrics.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        size.x = metrics.widthPixels;
        size.y = metrics.heightPixels;
        return size;
    }

    @Override
    public void onBlockUpdated(int newTag, boolean hasBeenFilled) {
        // Tags start at 1 while layout children start at 0, so tag 3 maps to colorLayout child 2.
        // A tag outside 1 to the child count finds no child. The child's imageDone icon is visible
        // when hasBeenFilled is true and gone otherwise.
        RelativeLayout parent = (RelativeLayout) colorLayout.getChildAt(newTag - 1);
        parent.findViewById(R.id.imageDone).setVisibility(hasBeenFilled ? View.VISIBLE : View.GONE);
        parent.postInvalidate();
    }
}
