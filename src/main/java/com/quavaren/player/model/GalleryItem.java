package com.quavaren.player.model;

/**
 * A photo gallery element of a page: its box, design size, image count, the URL of its gallery
 * XML and the parsed gallery.
 */
public final class GalleryItem {
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public int designWidth;
	public int designHeight;
	public int size;
	public boolean goToStats;
	public String xmlPath;
	/**
	 * The parsed gallery; null until the gallery XML has been read and parsed.
	 */
	public Overlay overlay;
}
