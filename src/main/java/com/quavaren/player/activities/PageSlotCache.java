/*
 * Holds the text box slots and a list of pending entries for a single page index; setPageIndex
 * empties both before switching, so nothing from the old page carries over.
 */
package com.quavaren.player.activities;

import java.util.ArrayList;
import java.util.List;

import com.quavaren.player.element.TextBoxElement;

/**
 * Cache holder for currently handled page slots
 */
final class PageSlotCache {
	final Player player;
	TextBoxElement[] slots;
	public int pageIndex;
	List pending;

	public PageSlotCache(Player player) {
		super();
		this.player = player;
		pending = new ArrayList();
	}

	/**
	 * Each slot is nulled before the array is dropped. A null array is skipped, and the pending
	 * list is cleared either way.
	 */
	final void clearSlots() {
		if (slots != null) {
			for (int i = 0, count = slots.length; i < count; i++) {
				slots[i] = null;
			}
		}
		pending.clear();
		slots = null;
	}

	public final void setPageIndex(int value) {
		clearSlots();
		pageIndex = value;
	}
}
