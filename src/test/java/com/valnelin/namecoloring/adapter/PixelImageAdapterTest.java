/*
 * Tests the picture grid's adapter on the bundled catalog without a RecyclerView, binding a fresh
 * holder for each position. The first test checks that promotion tiles appear once in every six
 * positions while the user has not paid, which apps they promote, and that paying removes them.
 * The second checks the difficulty icon on a few known pictures and which unpaid pictures carry
 * the lock.
 */
package com.valnelin.namecoloring.adapter;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valnelin.inapppurchase.BillingHelper;
import com.valnelin.namecoloring.data.ArtCatalogLoader;
import com.valnelin.namecoloring.util.ArtResources;
import com.valnelin.numbercoloring.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PixelImageAdapterTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void onePromotionInEverySixTilesForAppsNotInstalledAndNoneForPaidUsers() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.valnelin.diamondcoloring";
        // One promoted app is marked installed, so the expected order of promoted packages below
        // is the order left once it is left out.
        shadowOf(app.getPackageManager()).installPackage(installed);
        List<View> tiles = tiles();
        // 84 bundled pictures plus 16 promotion tiles.
        assertEquals(84 + 16, tiles.size());
        List<String> promoted = new ArrayList<>();
        // 100 tiles give 17 blocks of six; block 16 holds only positions 96 to 99 and must carry
        // no promotion, while blocks 0 to 15 carry exactly one each.
        for (int block = 0; block * 6 < tiles.size(); block++) {
            int promotions = 0;
            for (int position = block * 6; position < Math.min(block * 6 + 6, tiles.size()); position++) {
                View tile = tiles.get(position);
                if (tile.findViewById(R.id.ad_ic).getVisibility() == View.VISIBLE) {
                    promotions++;
                    // The promotion's image opens a link whose query parameter id names the
                    // promoted package; taking the started intent here keeps each click's intent
                    // separate from the next.
                    tile.findViewById(R.id.iv_gif).performClick();
                    promoted.add(shadowOf(app).getNextStartedActivity().getData().getQueryParameter("id"));
                }
            }
            assertEquals("block " + block, block < 16 ? 1 : 0, promotions);
        }
        assertEquals("com.valnelin.nailartcoloring", promoted.get(0));
        assertEquals("com.valnelin.paintnumbercoloring", promoted.get(1));
        assertEquals("com.valnelin.connectdotscoloring", promoted.get(4));
        // The sixth promotion goes back to the first app, so the tiles cycle through the promoted
        // apps.
        assertEquals("apps repeat", "com.valnelin.nailartcoloring", promoted.get(5));

        BillingHelper.setInAppPurchased(app, true);
        tiles = tiles();
        // Paid users get the 84 pictures only, with no promotion tiles.
        assertEquals(84, tiles.size());
        for (View tile : tiles) {
            assertEquals(View.GONE, tile.findViewById(R.id.ad_ic).getVisibility());
            assertEquals("no lock when paid", View.GONE, tile.findViewById(R.id.pro_ic).getVisibility());
        }
    }

    @Test
    public void difficultyFollowsColourCountAndArtPast25IsLocked() {
        BillingHelper.setInAppPurchased(app, true);
        // With the user marked as paid there are no promotions, so a tile's index in this list
        // equals the picture's index in pixelImageIds, which icon relies on.
        List<View> art = tiles();
        // colour counts: easy_pixel_01 3, pixel_09 4, pixel_14 5, medium_pixel_87 8, newpixel18 9
        assertEquals(R.drawable.ic_easy, icon(art, R.drawable.easy_pixel_01));
        // From these samples, 3 and 4 colours are easy, 5 and 8 medium and 9 hard, so the
        // boundaries lie between 4 and 5 and between 8 and 9.
        assertEquals(R.drawable.ic_easy, icon(art, R.drawable.pixel_09));
        assertEquals(R.drawable.ic_medium, icon(art, R.drawable.pixel_14));
        assertEquals(R.drawable.ic_medium, icon(art, R.drawable.medium_pixel_87));
        assertEquals(R.drawable.ic_hard, icon(art, R.drawable.newpixel18));

        BillingHelper.setInAppPurchased(app, false);
        List<View> unpaid = new ArrayList<>();
        // Promotion tiles are dropped so that i counts pictures only.
        for (View tile : tiles()) {
            if (tile.findViewById(R.id.ad_ic).getVisibility() != View.VISIBLE) unpaid.add(tile);
        }
        for (int i = 0; i < unpaid.size(); i++) {
            // Pictures 0 to 25, the first 26, are free; every picture after them shows the lock.
            assertEquals("art " + i, i > 25 ? View.VISIBLE : View.GONE, unpaid.get(i).findViewById(R.id.pro_ic).getVisibility());
        }
    }

    /**
     * Searches pixelImageIds for the drawable and reads the resource id the tile's difficulty icon
     * was created from.
     */
    private static int icon(List<View> art, int drawable) {
        int index = 0;
        while (ArtResources.pixelImageIds[index] != drawable) index++;
        ImageView type = art.get(index).findViewById(R.id.imgViewTypeOfArt);
        return shadowOf(type.getDrawable()).getCreatedFromResId();
    }

    /** Every tile of a grid on the bundled catalog, bound the way the grid binds them. */
    private List<View> tiles() {
        // A new adapter per call, so each list reflects the purchase and install state set just
        // before it.
        PixelImageAdapter adapter = new PixelImageAdapter(app, ArtCatalogLoader.loadCatalog(app));
        FrameLayout parent = new FrameLayout(app);
        List<View> tiles = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Every holder is made with view type 0 and never reused, so no tile can carry state
            // from another position.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, position);
            tiles.add(holder.itemView);
        }
        return tiles;
    }
}
