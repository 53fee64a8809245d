/*
 * Robolectric tests for the picture gallery screen. It lists only .jpg, .jpeg and .png files found
 * under the public DCIM and Pictures folders, accepting the upper-case .JPG as well. Files are
 * ordered newest first by modification time. The screen shows the title taken from the intent and
 * returns the tapped file's path as its result. With no pictures it shows an empty-state message,
 * and back cancels.
 */
package com.km.gallerywithstickerlibrary.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTabActivityTest {

    /**
     * Both tests open the gallery with the same title and with the selection flag set to false.
     */
    private final Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryTabActivity.class)
            .putExtra(GalleryExtras.EXTRA_TITLE, "Pick one").putExtra(GalleryExtras.EXTRA_SELECTION_FLAG, false);

    @Test
    public void listsOnlyJpgJpegAndPngUnderDcimAndPicturesNewestFirstAndATapReturnsThePath() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // This file sits in a subfolder of DCIM, so the search goes below the top folder.
        File oldest = write(new File(dcim, "Camera/a.JPG"), 1000);
        File middle = write(new File(pictures, "b.jpeg"), 2000);
        File newest = write(new File(pictures, "c.png"), 3000);
        // A gif, a name ending .png.txt and a png under Downloads all fall outside the rules and
        // must not be listed.
        write(new File(pictures, "d.gif"), 4000);
        write(new File(pictures, "e.png.txt"), 5000);
        write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "f.png"), 6000);

        GalleryTabActivity gallery = Robolectric.buildActivity(GalleryTabActivity.class, intent).setup().get();
        assertEquals("Pick one", ((TextView) gallery.findViewById(R.id.textGalleryTitle)).getText().toString());
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        ListAdapter pictureList = grid.getAdapter();
        // Three files remain, ordered by their modification times of 3000, 2000 and 1000 ms.
        assertEquals(3, pictureList.getCount());
        assertEquals(newest, pictureList.getItem(0));
        assertEquals(middle, pictureList.getItem(1));
        assertEquals(oldest, pictureList.getItem(2));

        // Position 2 holds the oldest file, so its absolute path must come back in the path extra.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(oldest.getAbsolutePath(), shadowOf(gallery).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void withNoPicturesItSaysSoAndBackCancels() {
        GalleryTabActivity gallery = Robolectric.buildActivity(GalleryTabActivity.class, intent).setup().get();
        // Without any listed pictures, the empty-state text is visible.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.textGalleryEmpty).getVisibility());

        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
    }

    private static File write(File file, long modified) throws Exception {
        // Parent folders are created first because a nested path such as Camera/a.JPG cannot be
        // opened otherwise.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // setLastModified reports failure by returning false, which would make the ordering check
        // meaningless, so its result is asserted.
        assertTrue(file.setLastModified(modified));
        return file;
    }
}
