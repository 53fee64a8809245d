/*
 * Abstract base for drag-driven shape tools that keeps the last bounds it was given and a boolean
 * flag; subclasses supply drag, finish and isDone.
 */
package com.valnelin.namecoloring.drawing;

import com.valnelin.namecoloring.view.NumberDrawingView;

public abstract class ShapeTool {
    private boolean toggled;
    private int top;
    private int bottom;
    private int right;
    private int left;

    /**
     * Returns true only when at least one edge differs from the stored bounds, and then stores all
     * four; the view argument is not read here.
     */
    public boolean updateBounds(NumberDrawingView view, int left, int top, int right, int bottom) {
        if (this.left != left || this.top != top || this.right != right || this.bottom != bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            return true;
        }
        return false;
    }

    public void invalidate(NumberDrawingView view) {
        this.toggled = true;
    }

    /**
     * Returns the flag's value from before the flip, so the first call after invalidate returns
     * true and clears the flag.
     */
    public boolean toggle() {
        this.toggled = !this.toggled;
        return !this.toggled;
    }

    public abstract boolean isDone();

    public abstract void drag(NumberDrawingView view, int startCol, int startRow, int endCol, int endRow);

    public abstract void finish(NumberDrawingView view);
}
