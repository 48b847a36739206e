package com.quavaren.player.model;

/**
 * A photo gallery's settings, read from its gallery XML, and its images. Its items share the
 * owning Layout.
 */
public final class Overlay {
	public int left;
	public int backgroundColor;
	public String url;
	public String label;
	public float interval;
	public int width;
	public int height;
	public int zIndex;
	public boolean active;
	public int alpha;
	public boolean rollVisible;
	public boolean iconVisible;
	public boolean clickable;
	public boolean swipeEnabled;
	public boolean visible;
	public String tooltip;
	public Cell[] items;
	final Layout layout;

	public Overlay(Layout layout) {
		this.layout = layout;
	}

	public final void allocateItems(int count) {
		this.items = new Cell[count];
		for (int i = 0; i < count; i++) {
			this.items[i] = new Cell(this.layout);
		}
	}
}
