/*
 * Downloads a page picture through ResourceCache on a worker thread and, when asked, decodes it at
 * a sample size chosen by comparing the file's size with its layout size. On the UI thread, the
 * bitmap is then attached to its element slot, or the full picture is opened instead. Each stage
 * re-checks player.busy and stops quietly once it is set. Each run that finishes while the player
 * is not busy increments the view's pageCompletion counter.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.quavaren.player.config.AppConfig;
import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.model.Counter;

/**
 * Task for loading pictures, and displaying their related links
 * Note, the bitmap is returned instead of set (to allow UI-main-thread
 * to do it).
 */
final class PictureLoadTask extends AsyncTask {

	final Player player;
	boolean allowDecode, showLink;
	int slotIndex, viewIndex, sectionIndex, variantIndex, pictureId;
	String picturePath;

	private PictureLoadTask(Player player) {
		super();
		this.player = player;
	}

	PictureLoadTask(Player player, byte unused) {
		this(player);
	}

	private Bitmap loadPicture(Integer... params) {
		Bitmap result = null;
		// Params: [0] view index, [1] zero-based section, [2] element slot, [3] 1 to decode, [4] 1
		// to open the full picture.
		Thread.currentThread().setName("***taskLoadPicture#" + params[1] + ":" + params[2]);

		viewIndex = params[0];
		sectionIndex = params[1];
		slotIndex = params[2];
		allowDecode = (params[3] == 1);
		showLink = (params[4] == 1);
		// The section is checked as page sectionIndex + 1, because page numbers here are
		// one-based.
		if (!player.busy && Player.elements.isInRange(sectionIndex + 1)
			&& Player.isPageDisplayed(viewIndex, sectionIndex + 1)
			&& Player.elements.hasBitmapAt(slotIndex)) {
			variantIndex = Player.elements.bitmaps[slotIndex].getIndex();
			pictureId = Player.book.cells[sectionIndex].images[variantIndex].id;
			// 0 = idle, 1 = loading, 2 = loaded
			if (Player.elements.bitmaps[slotIndex].status == 0) {
				// Loading is marked only when the picture will be decoded; a download-only run
				// leaves the slot idle.
				if (allowDecode) {
					Player.elements.bitmaps[slotIndex].status = 1;
				}
				if (!player.busy) {
					Counter downloadedFile = new Counter();
					picturePath = ResourceCache.downloadPictureResource(
							Player.book.cells[sectionIndex].images[variantIndex].url, Player.editionId, pictureId, Player.pageLoadedFlags[sectionIndex], downloadedFile);
					if (!player.busy && allowDecode) {
						BitmapFactory.Options resourceOptions = new BitmapFactory.Options();
						// Only when scroll is -1 is the file measured first to pick a sample size;
						// any other value decodes at full size.
						if (Player.book.cells[sectionIndex].images[variantIndex].scroll == -1) {
							resourceOptions.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(picturePath, resourceOptions);
							// The factor is the larger of the file-to-layout width and height
							// ratios. For example, 1200x900 against 400x300 gives 3, which rounds
							// to 3 and drops to an even 2.
							float factor = Math.max(
									((float) resourceOptions.outWidth / (float) Player.book.cells[sectionIndex].images[variantIndex].width),
									((float) resourceOptions.outHeight / (float) Player.book.cells[sectionIndex].images[variantIndex].height));
							// Below 1.5 the file is decoded as is; exactly 1.5 rounds to 2.
							if (factor < 1.5f) {
								resourceOptions.inSampleSize = 1;
							} else {
								factor = Math.round(factor);
								factor = (factor - (factor % 2));
								resourceOptions.inSampleSize = (int) factor;
							}
						} else {
							resourceOptions.inSampleSize = 1;
						}
						// The flag must be cleared, or the next decode would only fill in bounds
						// and return no bitmap.
						resourceOptions.inJustDecodeBounds = false;
						resourceOptions.inPurgeable = true;
						resourceOptions.inInputShareable = true;
						resourceOptions.inScaled = false;
						resourceOptions.inPreferredConfig = AppConfig.bitmapConfig;
						try {
							if (!player.busy) {
								// If the file's bounds differ from the layout size, the decoded
								// bitmap is rescaled to exactly that size with filtering;
								// otherwise the decode is used directly.
								if (Player.sizeDiffers(resourceOptions.outWidth, Player.book.cells[sectionIndex].images[variantIndex].width, resourceOptions.outHeight,
										Player.book.cells[sectionIndex].images[variantIndex].height)) {
									Bitmap resourceBitmap = BitmapFactory.decodeFile(picturePath, resourceOptions);
									if (!player.busy) {
										result = (resourceBitmap != null) ? Bitmap.createScaledBitmap(resourceBitmap, Player.book.cells[sectionIndex].images[variantIndex].width,
												Player.book.cells[sectionIndex].images[variantIndex].height, true)
												: null;
									}
								} else {
									result = BitmapFactory.decodeFile(picturePath, resourceOptions);
								}
							}
						} catch (Error e) {
							// Decoding can throw OutOfMemoryError. Up to two retries follow, each
							// after collectGarbage and with a sample size from scaleSampleSize.
							if (!player.busy) {
								Player.collectGarbage();
								resourceOptions.inSampleSize = Player.scaleSampleSize(resourceOptions.inSampleSize);
								Log.e("eDitionPlayer.Player", "taskLoadPicture: #" + pictureId + " retry - new sampling = " + resourceOptions.inSampleSize);
								try {
									result = BitmapFactory.decodeFile(picturePath, resourceOptions);
								} catch (Error e2) {
									Player.collectGarbage();
									resourceOptions.inSampleSize = Player.scaleSampleSize(resourceOptions.inSampleSize);
									Log.e("eDitionPlayer.Player", "taskLoadPicture: #" + pictureId + " retry - new sampling = " + resourceOptions.inSampleSize);
									result = BitmapFactory.decodeFile(picturePath, resourceOptions);
								}
							}
						} // end catch
					}
				}
			}
		}

		return result;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return loadPicture((Integer[]) params);
	}

	@Override
	protected final void onPostExecute(Object resultObject) {
		Bitmap result = (Bitmap) resultObject;

		if (!player.busy) {
			// The slot is checked again on the UI thread, because the section and its elements can
			// change while the task runs.
			if (!player.busy && allowDecode
				&& Player.elements.isInRange(sectionIndex + 1)
				&& Player.elements.hasBitmapAt(slotIndex)) {
				if (result != null) {
					Player.elements.bitmaps[slotIndex].setBitmap(result);
					Player.elements.bitmaps[slotIndex].status = 2;
					// Margins are set first, so applyScale places the bitmap using the current
					// offsets, the base scale and the page's sample size.
					Player.applyLayoutMargins();
					Player.elements.bitmaps[slotIndex].applyScale(Player.getBaseScale(), Player.layoutParams, Player.pageSampleSizes[sectionIndex]);
				} else if (Player.elements.bitmaps[slotIndex].status == 1) {
					// nothing was decoded: the slot is idle again, so it can be requested again
					Player.elements.bitmaps[slotIndex].status = 0;
				}
			} else if (!player.busy && showLink) {
				// This is reached only when the decode branch does not apply, for example on a run
				// with decoding off.
				Player.openFullPicture(player, pictureId, picturePath);
			}
			// The counter goes up whether or not a bitmap was produced.
			player.pageCompletion[viewIndex]++;
		}
	}
}
