/*
 * Shows a full-screen, non-cancelable dialog that plays a frame animation while a download runs.
 * The constructor shows it right away, so creating an instance is the same as showing it. dismiss
 * stops the animation and closes the dialog only if it is still showing, so calling it again has
 * no further effect.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ImageView;

import com.km.gallerywithstickerlibrary.R;

public class LoadingDialog {
	private Activity activity;
	private Dialog dialog;
	AnimationDrawable animation;

	public LoadingDialog(Activity act) {
		activity = act;
		show();
	}

	private void show() {
		dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = activity.getLayoutInflater();
		dialog.setContentView(inflater
				.inflate(R.layout.gallery_lib_process_dialog, null));
		dialog.setCancelable(false);
		ImageView image = (ImageView) dialog
				.findViewById(R.id.imageViewProcess);
		// The ImageView in the process layout must hold an AnimationDrawable; any other drawable
		// makes this cast throw.
		animation = (AnimationDrawable) image.getDrawable();
		// The drawable is tied to its view and made visible with a restart before start() is
		// called.
		animation.setCallback(image);
		animation.setVisible(true, true);
		animation.start();
		dialog.show();

	}

	public void dismiss() {
		if (animation != null) {
			animation.stop();
		}
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

}
