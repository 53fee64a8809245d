/*
 * Holds one entry from the category index. name, icon and url come from each array element, while
 * base, imageBase1 and imageBase2 are copied from the index's top level. Callers join base + url
 * into the category's JSON path, and imageBase1 or imageBase2 + icon into its icon addresses.
 */
package com.km.gallerywithstickerlibrary.sticker;

public class StickerCategory {
	String name;
	String base;
	String url;
	String icon;
	String imageBase1;
	String imageBase2;

	public String getImageBase1() {
		return imageBase1;
	}

	public void setImageBase1(String imageBase1) {
		this.imageBase1 = imageBase1;
	}

	public String getImageBase2() {
		return imageBase2;
	}

	public void setImageBase2(String imageBase2) {
		this.imageBase2 = imageBase2;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = base;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
