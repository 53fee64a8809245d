/*
 * Serializable holder for a path, a name and an int color array; the array setter and getter pass
 * the same reference through, so callers share one array.
 */
package com.valnelin.namecoloring.model;

import java.io.Serializable;

public class Project implements Serializable {
    private String path;
    private String name;
    private int[] colors;

    public Project(){

    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }
}
