package com.quavaren.player.activities;

final class ItemTextUpdater implements Runnable {
	private final String text;
	private final int slot;
	private final int galleryIndex;

	ItemTextUpdater(final int galleryIndex, final int slot, final String text) {
		this.galleryIndex = galleryIndex;
		this.slot = slot;
		this.text = text;
	}

	@Override
	public final void run() {
		// Attaches the element at this index to the slot's layer, on the UI thread (Player.showPage).
		Player.attachItem(this.galleryIndex, this.slot, this.text);
	}
}
