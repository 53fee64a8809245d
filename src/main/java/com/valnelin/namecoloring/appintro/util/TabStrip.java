/*
 * Draws a colored selection bar under a row of tab views and slides it between tabs as pages
 * scroll. The owning layout calls onPageScrolled with the current page and scroll fraction, then
 * onDraw places the bar. It interpolates between the selected child and the next one, blending
 * their colors when they differ. Bar colors come from a custom colorizer when one is set, and
 * otherwise from an internal palette that cycles through its colors by position.
 */
package com.valnelin.namecoloring.appintro.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class TabStrip extends LinearLayout {

    /**
     * Alpha of 0x26 out of 0xFF, applied to the theme foreground color to make the bottom border
     * paint.
     */
    private static final byte TRANS_BG_ALPHA = 0x26; //15%
    private final int bottomBorderHeight;
    private final Paint bottomBorderPaint;
    private final int selectedIndicatorHeight;
    private final Paint selectedIndicatorPaint;
    private final ColorPalette palette;
    /**
     * Index of the child under the bar; onDraw reads the child at this index, so it must be below
     * the child count whenever children exist.
     */
    private int selectedPosition;
    /**
     * Fraction from 0 to 1 of the way from selectedPosition toward the next tab.
     */
    private float positionOffset;
    private TabLayout.TabColorizer colorizer;

    TabStrip(Context context) {
        this(context, null);
    }

    TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // LinearLayout skips onDraw by default, so without this the indicator would never be
        // drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;
        final int defaultSelectedColor = 0xFF33B5E5;
        final int transBgColor = withAlpha(themeForegroundColor, TRANS_BG_ALPHA);

        palette = new ColorPalette();
        palette.setColors(defaultSelectedColor);

        bottomBorderHeight = 0;
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(transBgColor);

        // Three density-independent pixels; on a screen of density 2 the bar is 6 pixels tall.
        selectedIndicatorHeight = (int) (3 * density);
        selectedIndicatorPaint = new Paint();
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Channels are truncated toward zero and alpha is not carried over, so the result is
        // always fully opaque.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    void setCustomTabColorizer(TabLayout.TabColorizer colorizer) {
        this.colorizer = colorizer;
        invalidate();
    }

    /**
     * Setting colors drops any custom colorizer, handing control back to the palette.
     */
    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        colorizer = null;
        palette.setColors(colors);
        invalidate();
    }

    void onPageScrolled(final int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final TabLayout.TabColorizer tabColorizer =
                colorizer != null ? colorizer : palette;

        // Draw indicator line
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getColor(selectedPosition);

            // Example: at offset 0.25, with a tab spanning 0 to 100 and the next spanning 100 to
            // 180, the bar runs from 25 to 120. Its color is 25% of the way to the next tab's
            // color. On the last tab there is no next child, so the bar stays put.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getColor(selectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            canvas.drawRect(left, height - selectedIndicatorHeight,
                    right, height,selectedIndicatorPaint);
        }

        // Draw underline
        canvas.drawRect(0, height - bottomBorderHeight,
                getWidth(), height,bottomBorderPaint);
    }

    private static class ColorPalette implements TabLayout.TabColorizer {

        private int[] colors;

        @Override
        public final int getColor(int position) {
            // Positions wrap around the list, so with colors {A, B} position 2 gets A; the list
            // must hold at least one color, because a zero length makes the modulo throw.
            return colors[position % colors.length];
        }

        /**
         * Stores the array reference passed in, so changing that array later changes the colors
         * drawn.
         */
        void setColors(int... colors) {
            this.colors = colors;
        }
    }

}
