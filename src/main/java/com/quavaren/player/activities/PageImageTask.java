/*
 * Decodes and shows one stage's page image: a single page, or in spread mode two downloaded pages
 * joined side by side. The background step calls Player.canNavigate before and after slow work and
 * drops the request by setting page to -1 when it returns true; onPostExecute checks the same call
 * again. A null result is retried once with a new task whose counter is 1, after that a fallback
 * drawable is shown, and a grey placeholder half brings a full reload a second later through
 * PageRetryRunnable. Sample sizes and bitmap sizes are stored in shared Player and player arrays,
 * which CroppedPageTask reads for its HD crops.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.util.Common;
import com.landrover.officialmagazine.R;

/*
 * This task loads and prepares page image (ie 1 page or 2 combined pages when pages are shown as spreads)
 */

final class PageImageTask extends AsyncTask<Integer, Integer, Bitmap> {
	final Player player;

	int stage;
	int page;
	int central;
	/**
	 * Number of reloads already made; 0 on a first load.
	 */
	int counter;
	/**
	 * When 1, a central load calls pageListener.onPageSelected.
	 */
	int events;
	int initiator;
	int direction;

	/**
	 * Set when two pages were joined, so that sizes are also recorded for the right page.
	 */
	boolean paired = false;
	/**
	 * Set when a half could not be decoded and a grey fill took its place.
	 */
	boolean usedPlaceholder = false;
	/**
	 * 0-based index of page into the player arrays.
	 */
	int prevIndex;

	String path;
	String pairPath;

	private PageImageTask(final Player player) {
		this.player = player;
	}

	// the byte argument is not used
	PageImageTask(final Player player, final byte tag) {
		this(player);
	}

	private Bitmap loadPageBitmap(final Integer... params) {
		Bitmap bitmap = null;
		int sampling = 0;

		Thread.currentThread().setName("***taskLoadPageImage#" + params[1]);

		stage = params[0];
		page = params[1];
		central = params[2];
		counter = params[3];

		events = params[4];
		initiator = params[5];
		direction = params[6];

		Log.d("eDitionPlayer.Player", "taskLoadPageImage: page=" + page + " stage=" + stage + " central=" + central + " events=" + events + " initiator=" + initiator + " direction=" + direction);
		if (page == -1) {
			return null;
		}
		// An abandoned request sets page to -1 so that onPostExecute ignores its result.
		if (Player.canNavigate(player, initiator, Player.currentPage, direction)) {
			page = -1;
			return bitmap;
		}

		// Makes onProgressUpdate clear the old image on the UI thread before the slow decode.
		publishProgress(0);
		Player.clearPageViewId(player, stage);

		path = player.getPagePath(page);

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inScaled = false;
		options.inPreferredConfig = player.bitmapConfig;

		// options decodes single pages; options2, with largePageSampling, decodes spread pages.
		final BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inPurgeable = true;
		options2.inInputShareable = true;
		options2.inScaled = false;
		options2.inPreferredConfig = player.bitmapConfig;
		prevIndex = page - 1;

		// On a reload the sample size comes from Player.scaleSampleSize instead of the configured
		// sampling.
		if (counter != 0) {
			options.inSampleSize = Player.scaleSampleSize(options.inSampleSize);
			options2.inSampleSize = Player.scaleSampleSize(options2.inSampleSize);
		} else {
			options.inSampleSize = player.pageSampling;
			options2.inSampleSize = player.largePageSampling;
		}

		try {
			// Three cases: with no spreads one page is decoded; for a spread page other than page
			// 1, when it is in range or the page count does not fill whole spreads, a pair is
			// built; otherwise one page, such as the cover, is decoded with options2.
			if (Player.spreadSizes[Player.pendingPage] == 1) {
				Player.pageSampleSizes[prevIndex] = options.inSampleSize;
				sampling = options.inSampleSize;
				bitmap = BitmapFactory.decodeFile(path, options);
			} else if (page != 1 && (!player.isOutOfRange(page) || player.pageCount2 % Player.spreadSizes[Player.pendingPage] != 0)) {
				pairPath = ResourceCache.downloadPage(Player.buildRequestUrl(player.baseUrl, player.pageNames[prevIndex + 1], player.authToken, player.editionName), Player.editionId, page + 1, player.pageDownloaded[prevIndex + 1]);
				// The partner download can be slow, so navigation is checked again before
				// decoding.
				if (Player.canNavigate(player, initiator, Player.currentPage, direction)) {
					page = -1;
					return bitmap;
				}
				Player.pageSampleSizes[prevIndex] = options2.inSampleSize;
				sampling = options2.inSampleSize;
				// Both halves share one sample size, which CroppedPageTask uses for the right
				// page.
				Player.pageSampleSizes[prevIndex + 1] = Player.pageSampleSizes[prevIndex];
				paired = true;

				Bitmap bitmap1 = BitmapFactory.decodeFile(path, options2);

				// Each half is decoded up to twice; if both tries fail, a light grey bitmap of
				// page size takes its place so the spread keeps its layout.
				if (bitmap1 == null) {
					bitmap1 = BitmapFactory.decodeFile(path, options2);
					if (bitmap1 == null) {
						bitmap1 = Bitmap.createBitmap(Player.pageWidth, Player.pageHeight, Bitmap.Config.ARGB_4444);
						bitmap1.eraseColor(Color.LTGRAY);
						usedPlaceholder = true;
					}
				}

				Bitmap bitmap2 = BitmapFactory.decodeFile(pairPath, options2);

				if (bitmap2 == null) {
					bitmap2 = BitmapFactory.decodeFile(pairPath, options2);
					if (bitmap2 == null) {
						// The grey right half takes the left half's size so the joined image stays
						// even.
						bitmap2 = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_4444);
						bitmap2.eraseColor(Color.LTGRAY);
						usedPlaceholder = true;
					}
				}

				if (Player.canNavigate(player, initiator, Player.currentPage, direction)) {
					page = -1;
					return bitmap;
				} else {
					bitmap = Common.appendBitmap(bitmap1, bitmap2);
				}
			} else {
				Player.pageSampleSizes[prevIndex] = options2.inSampleSize;
				sampling = options.inSampleSize;
				bitmap = BitmapFactory.decodeFile(path, options2);
			}
		} catch (final Error e) {
			// An Error, such as running out of memory, leaves a null result, which onPostExecute
			// handles as a failed load.
			Log.d("eDitionPlayer.Player", "taskLoadPageImage ERROR (page=" + page + " counter=" + counter + " sampling=" + sampling + " initiator=" + initiator + "): " + e.getMessage());
			Player.collectGarbage();
		}

		return bitmap;
	}

	@Override
	protected Bitmap doInBackground(final Integer... params) {
		return loadPageBitmap(params);
	}

	@Override
	protected void onPostExecute(final Bitmap result) {
		// Skips dropped or outdated loads, and any load while chrome is locked.
		if (page == -1 || player.chromeLocked || Player.canNavigate(player, initiator, Player.currentPage, direction)) {
			return;
		}

		// Records which page this stage shows, even when the decode failed.
		player.setPageViewId(stage, page);

		if (result != null) {
			if (Player.canNavigate(player, initiator, Player.currentPage, direction)) {
				return;
			}

			com.quavaren.player.util.Common.setImage(player.pageViews[stage], result);

			player.pageWidths[prevIndex] = result.getWidth();
			player.pageHeights[prevIndex] = result.getHeight();

			if (paired) {
				player.pageWidths[prevIndex + 1] = player.pageWidths[prevIndex];
				player.pageHeights[prevIndex + 1] = player.pageHeights[prevIndex];
			}

			// central 1 marks the page the user is on: it is fitted and its matrix applied, while
			// other stages are only centred.
			if (central == 1) {
				player.fitPageToView(page);
				// The shown page's size, which loadPageImage compares when the page is left.
				Player.restorePageSize(player, page);
				player.applyPageMatrix(stage);
				if (events == 1) {
					player.pageListener.onPageSelected(stage, page);
				}
			} else {
				Player.centerPageImage(player, page, stage);
			}

			if (usedPlaceholder) {
				// A placeholder half brings a full reload after 1000 ms.
				player.saveHandler.postDelayed(new PageRetryRunnable(this), 1000);
			}
		} else {
			com.quavaren.player.util.Common.clearImage(player.pageViews[stage]);
			Player.collectGarbage();

			// The first failure starts one new task with counter 1, which samples differently; a
			// second failure shows the failed_page drawable scaled to page size.
			if (counter == 0) {
				counter++;
				Log.w("eDitionPlayer.Player", "taskLoadPageImage reload: page=" + page + " counter=" + counter + " initiator=" + initiator);
				new PageImageTask(player).execute(stage, page, central, counter, events, initiator, direction);
			} else {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inScaled = false;
				options.inDither = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				options.inMutable = false;

				try {
					Bitmap b = BitmapFactory.decodeResource(player.getResources(), R.drawable.failed_page, options);
					b = Bitmap.createScaledBitmap(b, Player.pageWidth, Player.pageHeight, true);
					b = b.copy(Bitmap.Config.ARGB_4444, true);

					com.quavaren.player.util.Common.setImage(player.pageViews[stage], b);
				} catch (final Error e) {
					// If even the fallback cannot be decoded or scaled, the view is left empty.
					Log.e("eDitionPlayer.Player", "taskLoadPageImage.Error: page=" + page + " counter=" + counter + " initiator=" + initiator + " direction=" + direction);
					com.quavaren.player.util.Common.clearImage(player.pageViews[stage]);
				}

				Player.collectGarbage();
			}
		}
	}

	@Override
	protected void onProgressUpdate(final Integer... params) {
		// Clears the view only while the request is still current, so that a newer page is not
		// wiped.
		if (!Player.canNavigate(player, initiator, Player.currentPage, direction)) {
			com.quavaren.player.util.Common.clearImage(player.pageViews[stage]);
		}
	}
}
