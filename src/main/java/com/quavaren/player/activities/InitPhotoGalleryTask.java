/*
 * Loads one picture of a photo gallery on a background thread and gives it to that gallery's
 * holder in player.bitmapLoader. The download and decode run only while the player is not busy and
 * the page is displayed. The sample size comes from how much larger the file is than the gallery's
 * box. onPostExecute installs the picture, rescales and starts the gallery and counts the load for
 * its slot, but only if the holder still exists.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.config.AppConfig;
import com.quavaren.player.model.Counter;

/*
 * This task loads a Photo Gallery image in the background and shows it in its gallery
 */

final class InitPhotoGalleryTask extends AsyncTask<Integer, Integer, Bitmap> {
	final Player player;
	int sampleSize;
	int stage;
	int galleryIndex;
	int page;
	int slot;
	int flag;

	private InitPhotoGalleryTask(final Player player) {
		this.player = player;
	}

	// the byte argument is not used
	InitPhotoGalleryTask(final Player player, final byte tag) {
		this(player);
	}

	@Override
	protected Bitmap doInBackground(final Integer... params) {
		Thread.currentThread().setName("***taskInitPhotoGallery#" + params[1] + "." + params[2]);

		// Parameter order: stage, gallery holder index, picture number, display slot, sample size
		// (replaced by the computed one), and a flag where 1 becomes true for setPageImage.
		stage = params[0];
		galleryIndex = params[1];
		page = params[2];
		slot = params[3];
		sampleSize = params[4];
		flag = params[5];

		Bitmap bitmap = null;

		if (!player.busy && Player.isPageDisplayed(slot, stage + 1)) {
			// The holder's index selects the gallery inside this stage's book cell.
			final int stageIndex = player.bitmapLoader.bitmaps[galleryIndex].getIndex();
			final Counter counter = new Counter();
			final String srcFileName = ResourceCache.downloadPhotoGallery(Player.book.cells[stage].galleries[stageIndex].overlay.items[page].image, Player.editionId, Player.book.cells[stage].galleries[stageIndex].id, page, 2, player.pageDrawn[stage], counter);

			// Decode image in background.
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inScaled = false;
			// This first pass reads only the file's dimensions, so bitmap stays null here.
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(srcFileName, options);

			final float w = options.outWidth;
			final float h = options.outHeight;
			float scale = Math.max((w / Player.book.cells[stage].galleries[stageIndex].width), (h / Player.book.cells[stage].galleries[stageIndex].height));

			// Below 1.5 the file is decoded whole; otherwise the ratio is rounded and cut to an
			// even number, e.g. 3.4 gives 2, 4.6 gives 4 and 1.6 gives 2.
			if (scale < 1.5f) {
				options.inSampleSize = 1;
			} else {
				scale = Math.round(scale);
				options.inSampleSize = (int) (scale - (scale % 2));
			}

			options.inJustDecodeBounds = false;
			options.inPreferredConfig = AppConfig.bitmapConfig;

			sampleSize = options.inSampleSize;

			bitmap = BitmapFactory.decodeFile(srcFileName, options);
		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(final Bitmap result) {
		// The gallery or stage may have been reset during decoding, so the picture is applied only
		// while its holder is still present.
		if (!player.busy && player.bitmapLoader.isReady(stage + 1) && player.bitmapLoader.hasPictureAt(galleryIndex)) {
			player.bitmapLoader.bitmaps[galleryIndex].setPageImage(result, page, sampleSize, flag == 1);

			player.pageDrawn[stage] = true;
			Player.applyLayoutMargins();
			player.bitmapLoader.bitmaps[galleryIndex].applyScale(Player.getBaseScale(), Player.layoutParams, Player.pageSampleSizes[stage]);
			player.bitmapLoader.bitmaps[galleryIndex].startGallery();

			// Counts finished picture loads for each slot.
			player.photoGalleryLoads[slot]++;
		}
	}
}
