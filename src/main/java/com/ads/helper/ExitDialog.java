/*
 * Shows a confirmation dialog for leaving an activity that also shows a native ad. It builds a
 * borderless dialog sized to 90% of the screen and picks one of two end layouts at random. It
 * fills the layout's ad slot through NativeAdHelper.showNativeAd, and its buttons either dismiss
 * the dialog and finish the activity or only dismiss it.
 */
package com.ads.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.Random;

public class ExitDialog {

    public static void show(final Activity activity) {
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        // Back presses and outside touches cannot close the dialog, so only the two buttons end
        // it.
        dialog.setCancelable(false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(displaymetrics);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Both sides are cut to 90% and truncated, so a 1080x1920 screen gives a 972x1728 window.
        lp.width = (int) (0.9f * displaymetrics.widthPixels);
        lp.height = (int) (0.9f * displaymetrics.heightPixels);
        // The dialog is shown before its window size is applied and before its content is set; the
        // sizing and view lookups below run against the shown window.
        dialog.show();
        dialog.getWindow().setAttributes(lp);

        // The content must be set before the findViewById calls below. Both layouts need the
        // adViewBottom, btn_exit and btn_cancel ids, or those lookups return null.
        dialog.setContentView(pickEndLayout());


        FrameLayout adContainer = (FrameLayout) dialog.findViewById(ResIds.Id.adViewBottom);
        NativeAdHelper.showNativeAd(adContainer, activity);
        Button btnExit = (Button) dialog.findViewById(ResIds.Id.btn_exit);
        Button btnCancel = (Button) dialog.findViewById(ResIds.Id.btn_cancel);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the activity finishes, so it is not left attached
                // to a closing activity.
                activity.finish();

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * nextInt(2) returns 0 or 1 with equal odds, so each layout is picked about half the time.
     * Adding an entry to the array adds it to the random pick.
     */
    private static int pickEndLayout() {
        Random r = new Random();
        int[] endLayouts = new int[]{ResIds.Layout.enddialog,
            ResIds.Layout.enddialog2};
        return endLayouts[r.nextInt(endLayouts.length)];
    }
}
