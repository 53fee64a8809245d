/*
 * Builds a row of numbered color swatches from a list of colors and keeps one of them highlighted
 * as the selected color. Each swatch is inflated from a layout, tagged with its index and added to
 * parentLayout1. All click handlers share the imageViews list: a click repaints every swatch,
 * giving the clicked one a rounded white-bordered background and the rest plain fills, then passes
 * the index to the listener. The first swatch starts out highlighted.
 */
package com.valnelin.namecoloring.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnelin.numbercoloring.R;

import java.util.ArrayList;

public class ColorPalette {

	/**
	 * Only parentLayout1 receives swatches; each swatch is one eighth of screenSize.x wide and tall.
	 */
	public static void populate(final Activity activity, LinearLayout parentLayout1, LinearLayout parentLayout2, LinearLayout parentLayout3,
			final IndexListener listener, final ArrayList<Integer> colors, Point screenSize) {

		final ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

		for(int position=0; position< colors.size(); position++) {

			RelativeLayout relativeLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.colorpicker, null);

			relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenSize.x / 8,screenSize.x / 8));

			TextView textView = (TextView) relativeLayout.findViewById(R.id.textName);
			ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.imageColor);

			// The tag carries the list index, so one handler shape can tell which color was
			// picked.
			imageView.setTag(position);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Integer selected = (Integer) v.getTag();

					// Every swatch is repainted, which strips the border from whichever one was
					// selected before.
					for(int index = 0; index< imageViews.size() ; index++) {

						if(selected == index) {
							setSwatchBackground(v, colors.get(selected));
						} else {
							imageViews.get(index).setBackgroundColor(colors.get(index));
						}
					}
					listener.onSelected(selected);
				}
			});

			imageView.setBackgroundColor(colors.get(position));
			// Labels are 1-based: the color at index 0 shows "1".
			textView.setText((position + 1) + "");
			textView.setTypeface(Fonts.loadPixelFont(activity));

			if (!parentLayout1.isShown()) {
				parentLayout1.setVisibility(View.VISIBLE);
			}

			parentLayout1.addView(relativeLayout);

			imageViews.add(imageView);
		}

		// With an empty color list nothing is highlighted.
		if(imageViews.size() > 0 && colors != null && colors.size() > 0) {
			setSwatchBackground(imageViews.get(0), colors.get(0));
		}
	}

	public static void setSwatchBackground(View view, int color) {
		GradientDrawable shape =  new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		// Stroke width and corner radius are in pixels, so the border looks thinner on denser
		// screens.
		shape.setStroke(5, Color.WHITE);
		shape.setCornerRadius(10);
		shape.setColor(color);
		// setBackground exists only from API 16; older devices fall back to setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(shape);
		} else {
			view.setBackgroundDrawable(shape);
		}
	}
}
