package com.km.cropperlibrary;

/**
 * Picks the layout CropFragment inflates; CUSTOM shares the rect layout.
 */
public enum CropPreset {
	RECT, CIRCULAR, CUSTOMIZED_OVERLAY, MIN_MAX_OVERRIDE, SCALE_CENTER_INSIDE, CUSTOM
}
