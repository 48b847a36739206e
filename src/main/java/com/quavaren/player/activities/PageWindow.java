/*
 * Tracks the video slots of one page index and answers whether a page falls within it;
 * setPageIndex drops the old slots first.
 */
package com.quavaren.player.activities;

import com.quavaren.player.element.VideoElement;

/**
 * Window of currently visible video slots
 */
final class PageWindow {

	final Player player;
	VideoElement[] slots;
	public int pageIndex;

	private PageWindow(Player player) {
		super();
		this.player = player;
	}

	PageWindow(Player player, byte unused) {
		this(player);
	}

	final void clearSlots() {
		if (slots != null) {
			for (int i = 0, count = slots.length; i < count; i++) {
				slots[i] = null;
			}
		}
		slots = null;
	}

	public final void setPageIndex(int value) {
		clearSlots();
		pageIndex = value;
	}

	public final boolean isPageShown(int page) {
		// Page 1 always matches. Other pages round down to a multiple of the spread size, so with
		// spread 2, pages 4 and 5 both map to 4.
		return page == 1 || pageIndex == (page - (page % Player.spreadSizes[Player.pendingPage]));
	}
}
