/*
 * Runs on the UI thread, posted by ThumbnailLoader. It decodes the file at path into a bitmap and
 * puts it in the gallery ImageView.
 */
package com.quavaren.player.activities;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

final class ThumbnailSetter implements Runnable {
	final ThumbnailLoader loader;
	private final ImageView view;
	private final String path;

	ThumbnailSetter(ThumbnailLoader loader, ImageView view, String path) {
		this.loader = loader;
		this.view = view;
		this.path = path;
	}

	@Override
	public void run() {
		view.setImageBitmap(BitmapFactory
				.decodeFile(path));
	}
}
