/*
 * Runs on the main thread when posted by GalleryLoader and appends one thumbnail view to the end
 * of the strip, so the strip order follows posting order.
 */
package com.quavaren.player.activities;

import android.view.View;

final class GalleryViewAdder implements Runnable {
	private final View view;
	final GalleryLoader owner;

	GalleryViewAdder(final GalleryLoader owner, final View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void run() {
		this.owner.player.thumbStrip.addView(this.view);
	}
}
