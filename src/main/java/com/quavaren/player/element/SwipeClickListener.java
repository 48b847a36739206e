/*
 * Attached to each gallery page view when the gallery is clickable. It reports the gallery's
 * pageId, not the clicked sub-page, and expects a listener to be set before any click.
 */
package com.quavaren.player.element;

import android.view.View;

final class SwipeClickListener implements View.OnClickListener {
	final SwipeGallery gallery;

	SwipeClickListener(SwipeGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final void onClick(View v) {
		this.gallery.listener.onPageSelected(this.gallery.pageId);
	}
}
