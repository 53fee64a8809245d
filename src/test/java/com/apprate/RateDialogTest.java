/*
 * Robolectric test of the rating dialog. A five-star rating marks the user as a five-star user,
 * closes the dialog and opens the app's store page. A lower rating, the close button and
 * cancelling only close the dialog. A listener counts onShown and onClosed calls in
 * shownAndClosed, and these counts keep adding up across the repeated shows within the single
 * test.
 */
package com.apprate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.RatingBar;

import com.valnelin.numbercoloring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /**
     * Index 0 counts onShown calls and index 1 counts onClosed calls.
     */
    private final int[] shownAndClosed = new int[2];

    private Dialog show(Activity host) {
        RateDialog.show(host, R.style.AppThemeLight);
        // set after show, as ShareScreen does
        RateDialog.setListener(new RateDialog.Listener() {
            @Override
            public void onShown() {
                shownAndClosed[0]++;
            }

            @Override
            public void onClosed() {
                shownAndClosed[1]++;
            }
        });
        // Idling the main looper lets the dialog come up and report onShown to the listener that
        // was registered just after show.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fiveStarsMarkUserAndOpenStorePageAndEveryCloseReachesListener() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = show(host);
        // onShown still arrived although the listener was attached after show was called.
        assertEquals(1, shownAndClosed[0]);
        ((RatingBar) dialog.findViewById(R.id.rate_stars)).setRating(5);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing five stars closes the dialog without any button press.
        assertFalse(dialog.isShowing());
        assertEquals(1, shownAndClosed[1]);
        assertTrue(RatePreferences.isFiveStarUser(host));
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.valnelin.numbercoloring"), store.getData());

        // Clears the flag so the three-star case can show that lower ratings do not set it.
        RatePreferences.setFiveStarUser(host, false);
        ((RatingBar) show(host).findViewById(R.id.rate_stars)).setRating(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shownAndClosed[1]);
        assertFalse(RatePreferences.isFiveStarUser(host));
        // No store page opens for a rating below five.
        assertNull(shadowOf(host).getNextStartedActivity());

        show(host).findViewById(R.id.rate_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show(host).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The close button and cancel add the third and fourth onClosed calls, so every way of
        // leaving reaches the listener.
        assertEquals(4, shownAndClosed[1]);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
