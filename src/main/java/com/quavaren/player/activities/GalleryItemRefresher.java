/*
 * Posted on the idle handler. It points one view's touch target at a gallery item's mediaId, with
 * args {view index, target slot, cell index, gallery index, item index}.
 */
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
		// The view at args[0] was non-null when this was posted, and every index must stay in
		// range of its array.
		this.owner.player.bitmapLoader.bitmaps[this.args[0]].initTouchTarget(this.args[1], Player.book.cells[this.args[2]].galleries[this.args[3]].overlay.items[this.args[4]].mediaId);
	}
}
