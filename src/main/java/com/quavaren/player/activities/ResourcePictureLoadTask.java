/*
 * Downloads and decodes one resource picture on a worker thread, sizing it to the layout size
 * recorded in the book, and installs it in its element slot on the UI thread. Only Player's static
 * state is used, and work stops early once Player.finished is set. The slot's progress indicator
 * is shown before the download, and its status goes to loading before the download and to loaded
 * when the bitmap is set.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.quavaren.player.config.AppConfig;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;
import com.quavaren.player.util.Common;

/**
 *Task for loading resource pictures
 */
final class ResourcePictureLoadTask extends AsyncTask {

	int page, sectionIndex, slotIndex;
	/**
	 * -1 means no matching image. It also stays -1 when the task ran after Player.finished, so
	 * onPostExecute skips.
	 */
	int resourceIndex = -1;

	private ResourcePictureLoadTask() {
	}

	ResourcePictureLoadTask(byte unused) {
		this();
	}

	private Bitmap loadPictureResource(Integer... params) {
		Bitmap result = null;
		// params[0] is both the key for elements.indexOfPage and the id searched among the cell's
		// images; params[1] is the cell index.
		Thread.currentThread().setName("***taskLoadPictureResource#" + params[0]);
		if (!Player.finished) {
			page = params[0];
			slotIndex = Player.elements.indexOfPage(page);
			// slotIndex is assigned before this call, so onProgressUpdate on the UI thread can
			// show that slot's indicator.
			publishProgress(new Integer[]{0});
			sectionIndex = params[1];
			resourceIndex = Player.book.cells[sectionIndex].indexOfId(page);
			if (resourceIndex != -1) {
				// mark the slot as loading
				Player.elements.bitmaps[slotIndex].status = 1;
				Counter downloadedFile = new Counter();
				String picturePath = ResourceCache.downloadPictureResource(
						Player.book.cells[sectionIndex].images[resourceIndex].url,
						Player.editionId,
						page, Player.pageLoadedFlags[sectionIndex], downloadedFile);
				BitmapFactory.Options resourceOptions = new BitmapFactory.Options();
				resourceOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picturePath, resourceOptions);
				// Same sampling rule as elsewhere: below 1.5 gives 1; otherwise the factor is
				// rounded and made even, so 2.4 gives 2 and 5 gives 4.
				float factor = Math.max(
						((float) resourceOptions.outWidth / (float) Player.book.cells[sectionIndex].images[resourceIndex].width),
						((float) resourceOptions.outHeight / (float) Player.book.cells[sectionIndex].images[resourceIndex].height));
				if (factor < 1.5f) {
					resourceOptions.inSampleSize = 1;
				} else {
					factor = Math.round(factor);
					factor = (factor - (factor % 2));
					resourceOptions.inSampleSize = (int) factor;
				}
				// Cleared so that the real decode returns pixels, not only bounds.
				resourceOptions.inJustDecodeBounds = false;
				resourceOptions.inPurgeable = true;
				resourceOptions.inInputShareable = true;
				resourceOptions.inScaled = false;
				resourceOptions.inPreferredConfig = AppConfig.bitmapConfig;
				try {
					// If the file's bounds differ from the layout size, the decoded bitmap is
					// scaled to exactly that size with filtering.
					if (Player.sizeDiffers(
							resourceOptions.outWidth,
							Player.book.cells[sectionIndex].images[resourceIndex].width,
							resourceOptions.outHeight,
							Player.book.cells[sectionIndex].images[resourceIndex].height)) {
						Bitmap bitmap = BitmapFactory.decodeFile(picturePath, resourceOptions);
						if (bitmap != null) {
							result = Bitmap.createScaledBitmap(
									bitmap,
									Player.book.cells[sectionIndex].images[resourceIndex].width,
									Player.book.cells[sectionIndex].images[resourceIndex].height, true);
						}
					} else {
						result = BitmapFactory.decodeFile(picturePath, resourceOptions);
					}
				} catch (Error e) {
					Player.collectGarbage();
					resourceOptions.inSampleSize = Player.scaleSampleSize(resourceOptions.inSampleSize);
					Log.d("eDitionPlayer.Player", "taskLoadPictureResource: reload - new sampling = " + resourceOptions.inSampleSize);
					result = BitmapFactory.decodeFile(picturePath, resourceOptions);
				}
			}
		}

		return result;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return loadPictureResource((Integer[]) params);
	}

	@Override
	protected final void onPostExecute(Object resultObject) {
		Bitmap result = (Bitmap) resultObject;

		// Only a found image with a decoded bitmap is installed; otherwise the slot keeps the
		// loading status.
		if (!Player.finished && resourceIndex != -1 && result != null) {
			// mark the slot as loaded
			Player.elements.bitmaps[slotIndex].status = 2;
			Player.elements.bitmaps[slotIndex].setBitmap(result);
			// The margins come from the translation part of the shared pageMatrix3 before the
			// element is scaled.
			Player.layoutParams.leftMargin = (int) Common.getMatrixValue(Player.pageMatrix3, Matrix.MTRANS_X);
			Player.layoutParams.topMargin = (int) Common.getMatrixValue(Player.pageMatrix3, Matrix.MTRANS_Y);
			Player.elements.bitmaps[slotIndex].applyScale(Player.getBaseScale(), Player.layoutParams, Player.pageSampleSizes[sectionIndex]);
		}
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		Player.elements.bitmaps[slotIndex].setProgressVisible(true);
	}
}
