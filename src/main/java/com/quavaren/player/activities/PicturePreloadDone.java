/*
 * UI-thread hop posted by PicturePreloadWaiter; when the wait ends, it passes the page number to
 * onPicturesPreloaded.
 */
package com.quavaren.player.activities;

final class PicturePreloadDone implements Runnable {
	final PicturePreloadWaiter waiter;
	private final int stage;
	private final int page;

	PicturePreloadDone(PicturePreloadWaiter waiter, int stage, int stage2) {
		this.waiter = waiter;
		this.stage = stage;
		this.page = stage2;
	}

	@Override
	public void run() {
		waiter.owner.onPicturesPreloaded(page);
	}
}
