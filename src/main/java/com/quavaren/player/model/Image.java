package com.quavaren.player.model;

/**
 * One entry of a page's element index: the element's position in its type's array, its type (1
 * gallery, 2 picture, 3 video, 4 YouTube, 5 audio, 6 swipe gallery, 7 text box, 99 broken
 * gallery) and its id.
 */
public final class Image {
	public int index;
	public int type;
	public int id;

	/**
	 * index points into the array of the given type, so the two must change together.
	 */
	public Image(int index, int type, int id) {
		this.index = index;
		this.type = type;
		this.id = id;
	}
}
