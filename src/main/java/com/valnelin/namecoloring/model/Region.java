package com.valnelin.namecoloring.model;

import android.graphics.Rect;

import java.io.Serializable;

public class Region implements Serializable{
    private Rect bounds;
    private int index;
    private int state;


    /**
     * State starts at -1, before any state is set.
     */
    public Region(Rect bounds, int index) {
        this.bounds = bounds;
        this.index = index;
        this.state = -1;
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
