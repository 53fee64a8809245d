/*
 * Callback that receives a chosen entry's id, image URL and pro flag.
 */
package com.valnelin.namecoloring.model;

public interface OnEntryChosenListener {
  public void onEntryChosen(int id, String imageUrl, boolean pro);
}
