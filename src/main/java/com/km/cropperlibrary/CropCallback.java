/*
 * Single callback that the crop screen fires once the cropped result is stored.
 */
package com.km.cropperlibrary;

public interface CropCallback {
	void onCropFinished();
}
