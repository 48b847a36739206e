package com.quavaren.player.model;

/**
 * A video element of a page: its box, the mp4 URL and the poster image URL.
 */
public final class Column {
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean goToStats;
	public boolean connect;
	public boolean autoPlayMode;
	/**
	 * Null until set, like every field of this holder.
	 */
	public String mp4;
	public String videoImage;
}
