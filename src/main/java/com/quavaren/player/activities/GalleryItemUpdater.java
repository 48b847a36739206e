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
		// args are {view index, slot for initTouchTarget, section index, page index, slot whose
		// elementId is used}.
		this.owner.player.bitmapLoader.bitmaps[this.args[0]].initTouchTarget(this.args[1], Player.book.cells[this.args[2]].galleries[this.args[3]].overlay.items[this.args[4]].mediaId);
	}
}
