/*
 * Parsed sticker data kept for the life of the process: the category index, and one single-key
 * map (category name to its stickers) per category downloaded.
 */
package com.km.gallerywithstickerlibrary.sticker;

import java.util.ArrayList;
import java.util.HashMap;

public class StickerCache {
	public static ArrayList<StickerCategory> categories;
	public static ArrayList<HashMap<String, ArrayList<Sticker>>> stickerMaps = new ArrayList<HashMap<String, ArrayList<Sticker>>>();
}
