/*
 * Holds one sticker's two image addresses, built by StickerLoader from imagebase1 and imagebase2
 * plus the sticker's url; onDoneClick returns image1.
 */
package com.km.gallerywithstickerlibrary.sticker;

public class Sticker {
	String image1;
	String image2;

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public String getImage2() {
		return image2;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

}
