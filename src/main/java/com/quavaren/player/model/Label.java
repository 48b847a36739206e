package com.quavaren.player.model;

/**
 * A YouTube element of a page: its box, the video id and an optional poster URL.
 */
public final class Label {
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean goToStats;
	public String youtubeId;
	/**
	 * The poster URL; null when the element has none.
	 */
	public String fileName;
}
