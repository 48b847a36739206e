/*
 * Runs on the main thread after GalleryLoader has queued every thumbnail. It centers the thumb
 * strip when the strip is narrower than the view, hides the loading bar, refreshes the thumbnails
 * and locks the chrome.
 */
package com.quavaren.player.activities;

import android.view.View;
import android.widget.FrameLayout;

final class GalleryFinisher implements Runnable {
	final GalleryLoader owner;

	GalleryFinisher(final GalleryLoader owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// calculate the thumb strip width
		final int stripWidth = this.owner.player.thumbStrip.getChildCount() * Player.thumbStep;
		// center the strip if narrower than the view
		if(stripWidth < this.owner.player.viewWidth) {
			// The height of -1 is MATCH_PARENT, so the strip keeps the full height.
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(stripWidth, -1);
			// Example: a viewWidth of 1000 and a strip of 600 give a left margin of 200. A strip
			// as wide as the view or wider keeps its layout.
			params.leftMargin = (int)(this.owner.player.viewWidth - stripWidth) / 2;
			this.owner.player.thumbStrip.setLayoutParams(params);
		}
		// display the gallery
		this.owner.player.loadingBar.setVisibility(View.GONE);
		Player.updateThumbnails(this.owner.player);
		Player.lockChrome(this.owner.player, true);
	}
}
