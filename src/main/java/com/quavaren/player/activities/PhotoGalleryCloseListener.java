/*
 * Click handler for the full-screen photo gallery's close control; it finishes that activity.
 */
package com.quavaren.player.activities;

import android.view.View;

final class PhotoGalleryCloseListener implements android.view.View.OnClickListener {
	final PhotoGalleryFull activity;

	PhotoGalleryCloseListener(PhotoGalleryFull activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
