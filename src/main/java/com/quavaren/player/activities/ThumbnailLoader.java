/*
 * Background body for one gallery thumbnail. It downloads the image for its position through
 * ResourceCache, passing 1 where ThumbnailTask passes 3. It then posts a ThumbnailSetter to the
 * activity handler, so the ImageView is updated on the UI thread.
 */
package com.quavaren.player.activities;

import android.widget.ImageView;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;

final class ThumbnailLoader implements Runnable {
	final PhotoGalleryAdapter adapter;
	private final int position;
	private final ImageView view;

	ThumbnailLoader(PhotoGalleryAdapter adapter, int position, ImageView view) {
		this.adapter = adapter;
		this.position = position;
		this.view = view;
	}

	@Override
	public void run() {
		final Counter i = new Counter();
		final String filePath = ResourceCache.downloadPhotoGallery(
				adapter.activity.imageNames[position],
				adapter.activity.imageCount, adapter.activity.resultCode,
				adapter.activity.imageIds[position], 1, true, i);
		adapter.activity.handler.post(new ThumbnailSetter(this, view, filePath));
	}
}
