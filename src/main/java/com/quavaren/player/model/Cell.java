package com.quavaren.player.model;

/**
 * One photo of a gallery: its image at three sizes, texts, link and media id.
 */
public final class Cell {
	public int id;
	public int mediaId;
	public String bigImage;
	public String image;
	public String thumb;
	public String title;
	public String description;
	public String link;
	/**
	 * The layout this photo belongs to, fixed at construction.
	 */
	final Layout layout;

	public Cell(Layout layout) {
		this.layout = layout;
	}
}
