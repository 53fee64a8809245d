/*
 * Shared constants so callers and GalleryTabActivity agree on the extra names.
 */
package com.km.gallerywithstickerlibrary.gallery;

/**
 * Intent extra keys of GalleryTabActivity.
 */
public class GalleryExtras {
	public static final String EXTRA_TITLE = "gallery_lib_title";
	public static final String EXTRA_SELECTION_FLAG = "gallery_lib_multiple_selection";
}
