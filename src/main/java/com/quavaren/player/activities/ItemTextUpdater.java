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
		// Forwards the gallery index, slot and text to Player.showPage.
		Player.showPage(this.galleryIndex, this.slot, this.text);
	}
}
