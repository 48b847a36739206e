/*
 * Receives the page number passed when a gallery page is clicked.
 */
package com.quavaren.player.element;

public interface PageSelectListener {
	public void onPageSelected(int index);
}
