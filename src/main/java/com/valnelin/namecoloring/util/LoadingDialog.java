/*
 * Shows a full-screen translucent, non-cancelable dialog with a looping frame animation as soon as
 * it is constructed; dismiss stops the animation and hides the dialog.
 */
package com.valnelin.namecoloring.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ImageView;

import com.valnelin.numbercoloring.R;

public class LoadingDialog {
	private Activity activity;
	private Dialog dialog;
	AnimationDrawable animation;

	public LoadingDialog(Activity activity) {
		this.activity = activity;
		showDialog();
	}

	private void showDialog() {
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final LayoutInflater inflater = this.activity.getLayoutInflater();
		dialog.setContentView(inflater.inflate(R.layout.process_dialog, null));
		// The back key cannot close it, so only dismiss() removes it.
		dialog.setCancelable(false);

		ImageView img = (ImageView)dialog.findViewById(R.id.imageViewProcess);
		// The image in process_dialog must be an AnimationDrawable, or this cast throws.
		animation = (AnimationDrawable) img.getDrawable();
		animation.setCallback(img);
		animation.setVisible(true, true);
		animation.start();
		dialog.show();
	}

	public void dismiss() {
		if (animation != null) {
			animation.stop();
		}

		if (dialog!=null & dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
