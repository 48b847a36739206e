package com.quavaren.player.activities;

/**
 * Operation to reload gallery elements
 */
final class GalleryItemRefresher implements Runnable {
	private final int[] args;
	final PhotoGalleryInitializer owner;

	GalleryItemRefresher(final PhotoGalleryInitializer owner, final int[] args) {
		this.owner = owner;
		this.args = args;
	}

	@Override
	public final void run() {
		// Same args layout as GalleryItemUpdater. Here args[1] and args[4] hold the same slot
		// index, so the loaded slot matches the element slot.
		this.owner.player.bitmapLoader.views[this.args[0]].loadImage(this.args[1], Player.book.sections[this.args[2]].pages[this.args[3]].layout.slots[this.args[4]].elementId);
	}
}
