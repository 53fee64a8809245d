/*
 * Serializable record of a rectangle, an int fill state and a color. The constructor fixes the
 * bounds, while fill state and color change through setters.
 */
package com.valnelin.namecoloring.model;

import android.graphics.Rect;

import java.io.Serializable;

public class Region implements Serializable{
    private Rect bounds;
    private int fillState;
    private int color;


    /**
     * Color starts at -1, before any color is set.
     */
    public Region(Rect bounds, int fillState) {
        this.bounds = bounds;
        this.fillState = fillState;
        this.color = -1;
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getFillState() {
        return fillState;
    }

    public void setFillState(int fillState) {
        this.fillState = fillState;
    }

    public int getColor() {
        return color;
    }

    /**
     * Any int is accepted, including -1, the starting value that means no color is set yet.
     */
    public void setColor(int color) {
        this.color = color;
    }

}
