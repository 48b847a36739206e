package com.quavaren.player.model;

/**
 * A picture element of a page: its box, image URL and type, layer, scrolling and show/hide
 * animation scripts. scroll is -1 for none, 0 for the top layer, 1 to 3 for the scroll axis.
 */
public final class ImageItem {
	/**
	 * Every field starts at its Java default until filled. That makes scroll 0, which means the
	 * top layer, not -1 for none.
	 */
	public int id;
	public int index;
	public int x;
	public int y;
	public int width;
	public int height;
	public int scroll;
	public int scrollbar;
	public boolean goToStats;
	public boolean connect;
	public boolean closeOnClick;
	public boolean preload;
	public String url;
	public String extension;
	public String animShow;
	public String animHide;
	public String order;
	public String layer;
	public String scrollPos;
	/** Set once the picture has been shown on its page. */
	public boolean viewed;
	/** Skipped when the page's pictures are shown. */
	public boolean hidden;
	/** Loaded before the page's other pictures. */
	public boolean highPriority;
	/** Its file is in the cache. */
	public boolean cached;
}
