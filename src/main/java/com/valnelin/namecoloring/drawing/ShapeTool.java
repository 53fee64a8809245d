package com.valnelin.namecoloring.drawing;

import com.valnelin.namecoloring.view.NumberDrawingView;

public abstract class ShapeTool {
    private boolean toggled;
    private int top;
    private int bottom;
    private int right;
    private int left;

    /**
     * Stores the four edges and returns true only when at least one of them differs from the
     * stored value, so callers can skip redundant work; the view argument is not read here.
     */
    public boolean updateBounds(NumberDrawingView view, int i, int i2, int i3, int i4) {
        if (this.left != i || this.top != i2 || this.right != i3 || this.bottom != i4) {
            this.left = i;
            this.top = i2;
            this.right = i3;
            this.bottom = i4;
            return true;
        }
        return false;
    }

    public void invalidate(NumberDrawingView view) {
        this.toggled = true;
    }

    /**
     * Flips the flag and returns its new value negated, so the first call after invalidate returns
     * true.
     */
    public boolean toggle() {
        this.toggled = (this.toggled ^ true);
        return !this.toggled;
    }

    public abstract boolean isDone();

    public abstract void drag(NumberDrawingView view, int startCol, int startRow, int endCol, int endRow);

    public abstract void finish(NumberDrawingView view);
}
