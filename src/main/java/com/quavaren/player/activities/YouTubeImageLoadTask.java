/*
 * Loads a YouTube video's thumbnail, either the edition's own file or the public YouTube thumbnail
 * for its video id. The image is decoded to suit the layout size and set on the matching page of
 * player.hotspotLayer on the UI thread. Both steps check the busy flag and
 * hotspotLayer.isCompatible for the page.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quavaren.player.config.AppConfig;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;

/**
 * Task for loading YouTubeVideo snapshot image
 * Note, the bitmap is returned instead of set (to allow UI-main-thread
 * to do it).
 */
final class YouTubeImageLoadTask extends AsyncTask {

	final Player player;
	int slot, page, index, useDefaultSize;

	private YouTubeImageLoadTask(Player player) {
		super();
		this.player = player;
	}

	YouTubeImageLoadTask(Player player, byte unused) {
		this(player);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		Bitmap result = null;
		Thread.currentThread().setName("***taskLoadYouTubeImage#" + ((Integer[]) params)[2]);
		// Params: [0] display slot, [1] zero-based page, [2] index into hotspotLayer.pages, [3] 0
		// for the edition's file, anything else for the YouTube default thumbnail.
		slot = ((Integer[]) params)[0];
		page = ((Integer[]) params)[1];
		index = ((Integer[]) params)[2];
		useDefaultSize = ((Integer[]) params)[3];
		if (!player.busy && player.hotspotLayer.isCompatible(page + 1) && Player.isPageDisplayed(slot, page + 1)) {
			int pageIndex = player.hotspotLayer.pages[index].getPageIndex();
			String videoPath;
			Counter downloadedFile = new Counter();
			// With 0, the cell's fileName is downloaded; any other value builds the thumbnail
			// address by substituting youtubeId into the template.
			if (useDefaultSize == 0) {
				videoPath = ResourceCache.downloadOtherResource(
						Player.book.cells[page].youtubes[pageIndex].fileName, Player.editionId,
						Player.book.cells[page].youtubes[pageIndex].id,
						"youtube", player.audioTrack, false, downloadedFile);
			} else {
				videoPath = ResourceCache.downloadOtherResource("http://i.ytimg.com/vi/#YouTubeId#/hqdefault.jpg".replace("#YouTubeId#",
						Player.book.cells[page].youtubes[pageIndex].youtubeId),
						Player.editionId, Player.book.cells[page].youtubes[pageIndex].id,
						"youtube", player.audioTrack, false, downloadedFile);
			}
			BitmapFactory.Options resourceOptions = new BitmapFactory.Options();
			resourceOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(videoPath, resourceOptions);
			// For example, a 480x360 thumbnail for a 160x120 box gives a factor of 3, which is
			// rounded and made even, so the sample size is 2.
			float factor = Math.max(
					((float) resourceOptions.outWidth / (float) Player.book.cells[page].youtubes[pageIndex].width),
					((float) resourceOptions.outHeight / (float) Player.book.cells[page].youtubes[pageIndex].height));
			if (factor < 1.5f) {
				resourceOptions.inSampleSize = 1;
			} else {
				factor = Math.round(factor);
				factor = (factor - (factor % 2));
				resourceOptions.inSampleSize = (int) factor;
			}
			resourceOptions.inJustDecodeBounds = false;
			resourceOptions.inPurgeable = true;
			resourceOptions.inInputShareable = true;
			resourceOptions.inScaled = false;
			resourceOptions.inPreferredConfig = AppConfig.bitmapConfig;
			result = BitmapFactory.decodeFile(videoPath, resourceOptions);
		}

		return result;
	}

	@Override
	protected final void onPostExecute(Object resultObject) {
		Bitmap result = (Bitmap) resultObject;

		if (!player.busy && player.hotspotLayer.isCompatible(page + 1)) {
			// Pages can be cleared or shortened while the image loads, so the array, index and
			// entry are checked before use.
			if (player.hotspotLayer.pages != null && index < player.hotspotLayer.pages.length && player.hotspotLayer.pages[index] != null) {
				// A null result from a failed download or decode is passed through unchanged.
				player.hotspotLayer.pages[index].setThumbnail(result);
				Player.applyLayoutMargins();
				player.hotspotLayer.pages[index].applyScale(Player.getBaseScale(), Player.layoutParams, Player.pageSampleSizes[page]);
			}
		}
	}
}
