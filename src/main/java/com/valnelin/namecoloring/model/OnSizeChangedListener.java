/*
 * Callback that receives a new width and height as two ints.
 */
package com.valnelin.namecoloring.model;

public interface OnSizeChangedListener {
  public void onSizeChanged(int width, int height);
}
