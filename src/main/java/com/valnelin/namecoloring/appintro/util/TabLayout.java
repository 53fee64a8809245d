package com.valnelin.namecoloring.appintro.util;

public class TabLayout {

    /**
     * Gives the indicator color for the tab at a position.
     */
    public interface TabColorizer {
        int getColor(int position);
    }
}
