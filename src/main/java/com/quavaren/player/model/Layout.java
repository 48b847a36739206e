/*
 * Owns a fixed array of Regions, each built with this layout as owner, plus an insertion-ordered
 * map of named integer attributes.
 */
package com.quavaren.player.model;

import java.util.LinkedHashMap;

public final class Layout {
	public Region[] cells;
	private LinkedHashMap attributes;

	public Layout(int count) {
		this.cells = new Region[count];
		for (int i = 0; i < count; i++) {
			this.cells[i] = new Region(this);
		}
		this.attributes = new LinkedHashMap(10);
	}

	public final void putAttribute(String name, int value) {
		this.attributes.put(name, Integer.valueOf(value));
	}

	public final boolean hasActiveCell() {
		boolean found = false;
		for (int i = 0; i < this.cells.length; i++) {
			// A fresh Region has index 0, so this is true only once some cell gets a positive
			// index.
			if (this.cells[i].index > 0) {
				found = true;
				break;
			}
		}
		return found;
	}
}
