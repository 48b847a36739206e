package com.quavaren.player.activities;

/**
 * Loads one slot image on the idle handler.
 */
final class GalleryItemUpdater implements Runnable {
	private final int[] args;
	final PhotoGalleryInitializer owner;

	GalleryItemUpdater(final PhotoGalleryInitializer owner, final int[] args) {
		this.owner = owner;
		this.args = args;
	}

	@Override
	public final void run() {
		// args are {view index, slot for loadImage, section index, page index, slot whose
		// elementId is used}.
		this.owner.player.bitmapLoader.views[this.args[0]].loadImage(this.args[1], Player.book.sections[this.args[2]].pages[this.args[3]].layout.slots[this.args[4]].elementId);
	}
}
