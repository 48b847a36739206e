/*
 * Downloads a video's snapshot image through ResourceCache and decodes it at a sample size matched
 * to the video's layout size. On the UI thread it is handed to the matching slot of
 * player.buttonViews, which is then rescaled to the page. Both steps check that the player is not
 * busy and that the page is still shown.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quavaren.player.config.AppConfig;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;

/**
 * Task for loading Video snapshot image
 * Note, the bitmap is returned instead of set (to allow UI-main-thread
 * to do it).
 */
final class VideoImageLoadTask extends AsyncTask {

	final Player player;
	int slot, page, index;

	private VideoImageLoadTask(Player player) {
		super();
		this.player = player;
	}

	VideoImageLoadTask(Player player, byte unused) {
		this(player);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		Bitmap result = null;
		Thread.currentThread().setName("***taskLoadVideoImage#" + ((Integer[]) params)[2]);
		// Params: [0] display slot, [1] zero-based page, [2] index into buttonViews.slots.
		slot = ((Integer[]) params)[0];
		page = ((Integer[]) params)[1];
		index = ((Integer[]) params)[2];
		if (!player.busy && player.buttonViews.isPageShown(page + 1) && Player.isPageDisplayed(slot, page + 1)) {
			// The slot's own page index selects which of the cell's videos it shows.
			int pageIndex = player.buttonViews.slots[index].getPageIndex();
			Counter downloadedFile = new Counter();
			String videoPath = ResourceCache.downloadOtherResource(
					Player.book.cells[page].videos[pageIndex].videoImage,
					Player.editionId, Player.book.cells[page].videos[pageIndex].id,
					"video", player.audioTrack, false, downloadedFile);
			BitmapFactory.Options resourceOptions = new BitmapFactory.Options();
			resourceOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(videoPath, resourceOptions);
			// Below 1.5 the sample size is 1; otherwise the factor is rounded and made even, so
			// 3.6 gives 4 and 3 gives 2.
			float factor = Math.max(
					((float) resourceOptions.outWidth / (float) Player.book.cells[page].videos[pageIndex].width),
					((float) resourceOptions.outHeight / (float) Player.book.cells[page].videos[pageIndex].height));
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

		if (!player.busy && player.buttonViews.isPageShown(page + 1)) {
			// Slots can be cleared by setPageIndex while the image loads, hence the null, bounds
			// and entry checks.
			if (player.buttonViews.slots != null && index < player.buttonViews.slots.length && player.buttonViews.slots[index] != null) {
				// result may be null when the download or decode produced nothing; it is passed on
				// as is.
				player.buttonViews.slots[index].setThumbnail(result);
				Player.applyLayoutMargins();
				player.buttonViews.slots[index].applyScale(Player.getBaseScale(), Player.layoutParams, Player.pageSampleSizes[page]);
			}
		}
	}
}
