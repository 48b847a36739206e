/*
 * Decodes a page image again on a worker thread at a requested sample size, then installs it on
 * the UI thread and restores the earlier zoom and pan. doInBackground unpacks seven integer
 * parameters, downloads the page through ResourceCache, and decodes it; a paired page is
 * downloaded too and joined with it by Common.appendBitmap. onPostExecute passes the bitmap
 * through Player.scaleToMaxSize, records its sample size and dimensions in Player's per-page
 * arrays, rebuilds the shared Player.pageMatrix3 and applies it to the view. The fields carry
 * values from the background step to the UI step, so both steps must run on the same instance.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.util.Common;

/**
 * Task for re-loading edition page image, with a different sample size.
 */
final class PageImageReloadTask extends AsyncTask {

	final Player player;
	int viewIndex, page, slot, previousPage, offsetX, offsetY;
	float zoom, scale;
	String path, pairPath;

	private PageImageReloadTask(Player player) {
		super();
		this.player = player;
	}

	PageImageReloadTask(Player player, byte unused) {
		this(player);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		Bitmap result = null;
		// Params: [0] view index, [1] one-based page, [2] sample size, [3] zoom and [4] scale in
		// thousandths, [5] and [6] pixel offsets.
		Thread.currentThread().setName("***taskReLoadPageImage#" + ((Integer[]) params)[1]);
		viewIndex = ((Integer[]) params)[0];
		page = ((Integer[]) params)[1];
		slot = ((Integer[]) params)[2];
		// previousPage is the zero-based index of page into the per-page arrays, so page 1 maps to
		// 0.
		previousPage = page - 1;
		// Zoom and scale arrive as integers times 1000, so 1500 becomes 1.5f.
		zoom = ((Integer[]) params)[3] / 1000f;
		scale = ((Integer[]) params)[4] / 1000f;
		offsetX = ((Integer[]) params)[5];
		offsetY = ((Integer[]) params)[6];
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The slot parameter becomes the decoder's sample size directly; 2 decodes at half width
		// and half height.
		options.inSampleSize = slot;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inScaled = false;
		options.inPreferredConfig = player.bitmapConfig;
		// With a spread size of 1, each page is decoded on its own.
		if (Player.spreadSizes[Player.pendingPage] == 1) {
			String sourceUrl = Player.buildRequestUrl(player.baseUrl, player.pageNames[page - 1], player.authToken, player.editionName);
			path = ResourceCache.downloadPage(sourceUrl, Player.editionId, page, player.pageDownloaded[previousPage]);
			result = BitmapFactory.decodeFile(path, options);
		} else {
			// In a spread, page 1 stands alone. So does an out-of-range page when pageCount2 is a
			// whole multiple of the spread size. Any other page is decoded together with page + 1.
			if (page == 1 || (player.isOutOfRange(page) && (player.pageCount2 % Player.spreadSizes[Player.pendingPage]) == 0)) {
				String sourceUrl = Player.buildRequestUrl(player.baseUrl, player.pageNames[page - 1], player.authToken, player.editionName);
				path = ResourceCache.downloadPage(sourceUrl, Player.editionId, page, player.pageDownloaded[previousPage]);
				result = BitmapFactory.decodeFile(path, options);
			} else {
				int secondPage = page + 1;
				String firstUrl = Player.buildRequestUrl(player.baseUrl, player.pageNames[page - 1], player.authToken, player.editionName);
				String secondUrl = Player.buildRequestUrl(player.baseUrl, player.pageNames[secondPage - 1], player.authToken, player.editionName);
				path = ResourceCache.downloadPage(firstUrl, Player.editionId, page, player.pageDownloaded[previousPage]);
				pairPath = ResourceCache.downloadPage(secondUrl, Player.editionId, secondPage, player.pageDownloaded[previousPage + 1]);
				// Both halves decode with the same options, so they share one sample size before
				// being joined.
				result = Common.appendBitmap(BitmapFactory.decodeFile(path, options), BitmapFactory.decodeFile(pairPath, options));
			}
		}

		return result;
	}

	@Override
	protected final void onPostExecute(Object resultObject) {
		Bitmap result = (Bitmap) resultObject;
		if (result != null) {

			result = Player.scaleToMaxSize(player, result);
			Common.setImage(player.pageViews[viewIndex], result);

			// The sizes are read after scaleToMaxSize, so they describe the bitmap that is shown,
			// not the file.
			Player.pageSampleSizes[previousPage] = slot;
			player.pageWidths[previousPage] = result.getWidth();
			player.pageHeights[previousPage] = result.getHeight();

			if (!(Player.spreadSizes[Player.pendingPage] == 1)) {
				// Except for page 1, the next page's entries copy this page's entries when the
				// page is in range and even, or out of range and not pageCount2. Lookups by either
				// page of a pair then agree.
				if (page != 1 && ((!player.isOutOfRange(page) && ((page % 2) == 0)) || (player.isOutOfRange(page) && (page != player.pageCount2)))) {
					Player.pageSampleSizes[previousPage + 1] = slot;
					player.pageWidths[previousPage + 1] = player.pageWidths[previousPage];
					player.pageHeights[previousPage + 1] = player.pageHeights[previousPage];
				}
			}

			Log.d("eDitionPlayer.Player", "taskReLoadPageImage new sampling=" + (slot) + " w=" + player.pageWidths[previousPage] + " h=" + player.pageHeights[previousPage]
				+ " size=" + (player.pageWidths[previousPage] * player.pageHeights[previousPage] * Player.getBytesPerPixel(player.bitmapConfig)));

			player.fitPageToView(page);
			// Combined scale is the base scale divided by the old zoom, times the old scale; a
			// base of 2, zoom 1.5 and scale 1 give about 1.33.
			float allScale = (Player.getBaseScale() / zoom) * scale;

			// Scaling is posted before translation, so the offsets stay in view pixels and are not
			// scaled themselves.
			Player.pageMatrix3.reset();
			Player.pageMatrix3.postScale(allScale, allScale);
			Player.pageMatrix3.postTranslate(offsetX, offsetY);
			player.applyPageMatrix(viewIndex);
			player.notifyZoomChanged();
			// The prefetch decision uses the X scale just written into pageMatrix3.
			player.maybePrefetch(page, viewIndex, Common.getMatrixValue(Player.pageMatrix3, Matrix.MSCALE_X));
		}
	}
}
