/*
 * Callback that reports a selected position as an int index.
 */
package com.valnelin.namecoloring.util;

public interface IndexListener {
    public void onSelected(int index);
}
