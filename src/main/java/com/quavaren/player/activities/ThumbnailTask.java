/*
 * AsyncTask that loads a full-size gallery image. doInBackground downloads the image for the given
 * position through ResourceCache and decodes it off the UI thread. onPostExecute shows the bitmap
 * in fullImage and hides the progress view.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;

final class ThumbnailTask extends AsyncTask<Integer, Void, Object> {
	final PhotoGalleryFull activity;
	int position;

	ThumbnailTask(PhotoGalleryFull activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Integer... params) {
		position = params[0];
		final Counter i = new Counter();
		final String filePath = ResourceCache.downloadPhotoGallery(
				activity.imageTitles[position], activity.imageCount,
				activity.resultCode, activity.imageIds[position], 3, true, i);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the bitmap at its file size instead of scaling it for screen
		// density; inPurgeable lets the system reclaim its pixel memory.
		options.inPurgeable = true;
		options.inScaled = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	@Override
	protected void onPostExecute(Object result) {
		final Bitmap bitmap = (Bitmap) result;
		activity.fullImage.setImageBitmap(bitmap);
		activity.loadProgress.setVisibility(View.GONE);
	}
}
