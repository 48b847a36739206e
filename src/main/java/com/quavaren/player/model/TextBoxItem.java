package com.quavaren.player.model;

/**
 * A text box of a page: its box, the URL of its HTML, its settings and, once loaded, the local
 * path of the HTML.
 */
public final class TextBoxItem {
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean goToStats;
	public boolean preload;
	public String url;
	public String settings;
	/**
	 * Null until the HTML has been loaded; after that it holds the local path.
	 */
	public String content;
}
