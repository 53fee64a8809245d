/*
 * Value type for a segment from (startX, startY) to (endX, endY) in float coordinates; only the
 * constructor sets fields, and toString prints all four.
 */
package com.valnelin.namecoloring.model;

public class Line {
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    /**
     * x1 and y1 become the start point, and x2 and y2 the end point.
     */
    public Line(float x1, float y1, float x2, float y2) {
        this.startX = x1;
        this.startY = y1;
        this.endX = x2;
        this.endY = y2;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    @Override
    public String toString() {
        return "Line{" +
                "startX=" + startX +
                ", startY=" + startY +
                ", endX=" + endX +
                ", endY=" + endY +
                '}';
    }
}
