/*
 * Sets the initial alpha of one view in Player.elements.bitmaps to the value given at
 * construction.
 */
package com.quavaren.player.activities;

final class PageValueSetter implements Runnable {
	private final int index;
	private final int value;

	PageValueSetter(final int index, final int value) {
		this.index = index;
		this.value = value;
	}

	@Override
	public final void run() {
		// index must be within Player.elements.bitmaps.
		Player.elements.bitmaps[this.index].setInitialAlpha(this.value);
	}
}
