/*
 * Shows a rating dialog and reports its lifecycle to one static listener. show() builds the dialog
 * from a layout and wires both the star bar and the close view to dismiss it. It also hooks the
 * dialog's show and dismiss events to the listener's onShown and onClosed. Any change of the stars
 * closes the dialog. A full rating first records the user through RatePreferences, then opens the
 * store page for this package.
 */
package com.apprate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.RatingBar;

import com.valnelin.numbercoloring.R;

/**
 * Asks for a rating. Five stars mark a five-star user and open the app's store page; any close
 * reaches the listener set at that time, even one set after show.
 */
public class RateDialog {

    public interface Listener {
        void onShown();

        void onClosed();
    }

    /**
     * Shared by every dialog this class shows; while it is null, show and close events are
     * dropped.
     */
    private static Listener listener;

    public static void setListener(Listener newListener) {
        listener = newListener;
    }

    public static void show(final Activity activity, int themeRes) {
        final AppCompatDialog dialog = new AppCompatDialog(activity, themeRes);
        dialog.setContentView(R.layout.dialog_rate);
        RatingBar stars = (RatingBar) dialog.findViewById(R.id.rate_stars);
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating under 5, such as 3.5, skips the record and the store page, but the
                // dialog still closes below.
                if (rating >= 5) {
                    RatePreferences.setFiveStarUser(activity, true);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                }
                // Every rating change ends the dialog, so the user makes a single pick.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rate_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (listener != null) listener.onShown();
            }
        });
        // Fires for every way the dialog goes away: the stars, the close view, or a cancel such as
        // the back key.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onClosed();
            }
        });
        dialog.show();
    }
}
