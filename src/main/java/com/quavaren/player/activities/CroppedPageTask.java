/*
 * Builds a high-resolution overlay for the part of the current page, or of both halves of a
 * spread, that is visible while zoomed. The constructor flags and cancels earlier tasks listed in
 * player.bookmarks and then registers itself there. The background step downloads the HD file or
 * files, turns the on-screen clip into HD pixel rectangles, decodes only those regions and scales
 * them to screen size. onPostExecute places the result as player.overlayView at the scroll offset
 * and removes the task from the list. Static Player state such as scale, scroll offsets and sample
 * sizes is read on both threads, so a crop is dropped if the zoom changed in between.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavaren.player.download.ResourceCache;
import com.quavaren.player.util.Common;

import java.io.IOException;

/*
 * This task loads and combines the HD version of the pages on left and right, cropping the part that is currently visible and scaling it to the visible size
 */

final class CroppedPageTask extends AsyncTask<Integer, Integer, Bitmap> {

	/**
	 * Base scale captured when decoding starts; onPostExecute compares it with the current scale
	 * to discard a stale crop.
	 */
	float zoom;
	/**
	 * Own cancel flag, set by a newer task's constructor and checked after the download and again
	 * after decoding, besides AsyncTask's own cancellation.
	 */
	boolean cancelled;
	final Player player;
	/**
	 * Index into player.pageViews and Player.pageLayouts for the overlay, taken from params[0].
	 */
	int stage;

	public CroppedPageTask(final Player _player) {
		player = _player;
		cancelled = false;
		zoom = Player.getBaseScale();

		// Walks backwards so that removing an entry does not shift indices still to be visited; a
		// task whose cancel(true) fails stays in the list with its flag set.
		for (int i = player.bookmarks.size() - 1; i >= 0; i--) {
			player.bookmarks.get(i).cancelled = true;

			if (player.bookmarks.get(i).cancel(true)) {
				player.bookmarks.remove(i);
			}
		}

		player.bookmarks.add(this);
	}

	private Bitmap decodeCroppedPage(final Integer... params) {
		// this opens an HD page image, crops it to display
		// e.g. zoomed page, not the whole page, then
		// combines with the other page (one right of a spread page)
		this.stage = params[0];
		// params[1] is the 1-based page number, while pageIndex addresses the 0-based player
		// arrays.
		final int pageId = params[1];
		final int pageIndex = pageId - 1;

		zoom = Player.getBaseScale();
		Bitmap bitmapCrop = null;

		String pathPage1, pathPage2;

		// open the page in full resolution
		final String urlPage1 = Player.buildHdRequestUrl(player.baseUrl, player.pageNames[pageIndex], player.authToken, player.editionName);
		pathPage1 = ResourceCache.downloadHDPage(urlPage1, Player.editionId, pageId, player.pageDownloaded[pageIndex]);

		if (pathPage1 == null) {
			return null;
		}
		// abort if the task was cancelled or the player is busy
		if (cancelled || player.busy) {
			return null;
		}
		int v1, v2, v3, v4;

		// A negative scroll offset means the page is shifted left or up past the view edge, and
		// its size is the number of hidden screen pixels; an offset of 0 or more leaves nothing
		// hidden.
		if (Player.getScrollOffsetX() < 0) {
			v1 = -(int) Player.getScrollOffsetX();
		} else {
			v1 = 0;
		}
		if (Player.getScrollOffsetY() < 0) {
			v2 = -(int) Player.getScrollOffsetY();
		} else {
			v2 = 0;
		}

		// Page 1 is always cropped as a single page; other pages use the pending page's spread
		// size, where 2 means a left and right pair.
		float spreadFactor = 1;
		if (pageId != 1) {
			spreadFactor = Player.spreadSizes[Player.pendingPage];

		}
		int sampleSize;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(pathPage1, options);

		final float FULLwidth = options.outWidth;

		// HD pixels per base page pixel, e.g. a 2000-pixel-wide HD file over a pageWidth of 1000
		// gives 2.
		final float factor = (FULLwidth / Player.pageWidth);

		sampleSize = Player.pageSampleSizes[pageIndex];
		// Undoes the display zoom and the downsampling of the shown bitmap to get base page
		// pixels, e.g. v1=300, zoom=2, sampleSize=2 gives 300, and with factor 2 the crop starts
		// at HD x=600.
		final float xOffset1 = (v1 / zoom) * sampleSize;
		final float yOffset1 = (v2 / zoom) * sampleSize;

		Bitmap bitmap1 = null;
		// The left page is decoded only if the visible area starts inside it.
		if (xOffset1 <= Player.pageWidth && yOffset1 <= Player.pageHeight) {
			v1 = (int) (xOffset1 * factor);
			v2 = (int) (yOffset1 * factor);

			final Rect clipRect2 = Player.getImageBounds(player.pageViews[stage]);

			// A spread's bounds cover both pages, so the right edge is pulled back to the middle
			// to clip the left page alone.
			if (spreadFactor == 2) {
				clipRect2.right -= Math.round(clipRect2.width() / spreadFactor) + 1;
			}

			float withFactor = clipRect2.width();
			float offsetLeft = 0;

			// Off-screen parts of the bounds are taken away so width and height describe only what
			// can be seen.
			if (clipRect2.left < 0) {
				offsetLeft = clipRect2.left;
				withFactor += offsetLeft;
			}

			if (clipRect2.right > player.viewWidth - 1) {
				withFactor -= clipRect2.right - player.viewWidth - 1;
			}

			// Visible width converted like the offsets, giving the crop width in HD pixels.
			v3 = (int) (((withFactor / zoom) * sampleSize) * factor);

			float heightFactor = clipRect2.height();
			float offsetTop = 0;

			if (clipRect2.top < 0) {
				offsetTop = clipRect2.top;
				heightFactor += offsetTop;
			}

			if (clipRect2.bottom > player.viewHeight - 1) {
				heightFactor -= clipRect2.bottom - player.viewHeight - 1;
			}
			v4 = (int) (((heightFactor / zoom) * sampleSize) * factor);

			// Screen size of the visible area; the decoded region is scaled to exactly this so it
			// lies over the page one to one.
			final int finalW = (int) withFactor;
			final int finalH = (int) heightFactor;

			BitmapRegionDecoder bd = null;
			try {
				bd = BitmapRegionDecoder.newInstance(pathPage1, true);
			} catch (final IOException e) {
				Log.e("eDitionPlayer.Player", "taskLoadPagHDCroppedImage.BitmapRegionDecoder error: " + e.getMessage());

			}

			if (bd != null) {
				// Rect takes right and bottom edges, so each is start plus extent.
				final Rect cropRect = new Rect(v1, v2, v3 + v1, v4 + v2);
				bitmap1 = bd.decodeRegion(cropRect, null);
				// the decoder holds the whole page file until it is recycled
				bd.recycle();
				bitmap1 = Bitmap.createScaledBitmap(bitmap1, finalW, finalH, true);
			}
		}

		Bitmap bitmap2 = null;
		// The right page begins at base x = pageWidth, so its crop starts at 0 unless the visible
		// area begins past the left page.
		if (spreadFactor == 2) {
			if (xOffset1 <= Player.pageWidth) {
				v1 = 0;
			} else {
				v1 = (int) ((xOffset1 - Player.pageWidth) * factor);
			}
			v2 = (int) (yOffset1 * factor);

			final Rect clipRect2 = Player.getImageBounds(player.pageViews[stage]);

			// Moves the left edge to the middle so the clip covers the right page only.
			clipRect2.left += (int) (clipRect2.width() / spreadFactor);

			float withFactor = clipRect2.width();
			float offsetLeft = 0;

			if (clipRect2.left < 0) {
				offsetLeft = clipRect2.left;
				withFactor += offsetLeft;
			}

			if (clipRect2.right > player.viewWidth - 1) {
				withFactor -= clipRect2.right - player.viewWidth - 1;
			}

			v3 = (int) (((withFactor / zoom) * sampleSize) * factor);

			float heightFactor = clipRect2.height();
			float offsetTop = 0;

			if (clipRect2.top < 0) {
				offsetTop = clipRect2.top;
				heightFactor += offsetTop;
			}

			if (clipRect2.bottom > player.viewHeight - 1) {
				heightFactor -= clipRect2.bottom - player.viewHeight - 1;
			}
			v4 = (int) (((heightFactor / zoom) * sampleSize) * factor);

			final int finalW = (int) withFactor;
			final int finalH = (int) heightFactor;
			if (finalW > 0 && finalH > 0) {

				// The right page reuses the left page's sample size and HD factor.
				final String urlPage2 = Player.buildHdRequestUrl(player.baseUrl, player.pageNames[pageIndex + 1], player.authToken, player.editionName);
				pathPage2 = ResourceCache.downloadHDPage(urlPage2, Player.editionId, pageId + 1, player.pageDownloaded[pageIndex + 1]);

				if (pathPage2 != null) {
					BitmapRegionDecoder bd = null;
					try {
						bd = BitmapRegionDecoder.newInstance(pathPage2, true);
					} catch (final IOException e) {
						Log.e("eDitionPlayer.Player", "taskLoadPagHDCroppedImage.BitmapRegionDecoder.2 error: " + e.getMessage());
					}

					if (bd != null) {
						final Rect cropRect = new Rect(v1, v2, v1 + v3, v2 + v4);
						bitmap2 = bd.decodeRegion(cropRect, null);
						bd.recycle();
						bitmap2 = Bitmap.createScaledBitmap(bitmap2, finalW, finalH, true);
					}
				}
			}

		}

		// Checks cancellation again after the slow downloads and decodes; if one half is missing
		// the other is returned alone, and if both exist they are joined by Common.appendBitmap.
		if (cancelled || player.busy || (bitmap1 == null && bitmap2 == null)) {
			return null;
		} else {
			if (bitmap1 == null || bitmap2 == null) {
				if (bitmap1 != null) {
					bitmapCrop = bitmap1;
				} else {
					bitmapCrop = bitmap2;
				}
			} else {
				bitmapCrop = Common.appendBitmap(bitmap1, bitmap2);
			}

			return bitmapCrop;
		}
	}

	@Override
	protected Bitmap doInBackground(final Integer... params) {
		return decodeCroppedPage(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(final Bitmap result) {
		float i = 0, j = 0;

		// show the cropped image only if the zoom has not changed and the task is still valid
		if (zoom != Player.getBaseScale() || this.isCancelled() || cancelled || player.busy || result == null) {
			if (player.bookmarks.size() > 0) {
				player.bookmarks.remove(this);
			}

			return;
		}

		Common.setImage(player.overlayView, result);

		i = Player.getScrollOffsetX();
		j = Player.getScrollOffsetY();

		// Clamping at 0 puts the overlay at the view's visible top-left corner, where the crop
		// begins.
		if (i < 0) {
			i = 0;
		}

		if (j < 0) {
			j = 0;
		}

		// The overlay view is attached at child index 0 only while it has no parent; after that
		// only its bitmap and layout are replaced.
		if (player.overlayView.getParent() == null) {
			Player.pageLayouts[stage].addView(player.overlayView, 0);
			Player.pageLayouts[stage].setVisibility(View.VISIBLE);
		}
		final RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(result.getWidth(), result.getHeight());
		l.leftMargin = (int) (i);
		l.topMargin = (int) (j);
		player.overlayView.setLayoutParams(l);

		player.overlayView.startAnimation(player.fadeAnimation);
		if (player.bookmarks.size() > 0) {
			player.bookmarks.remove(this);
		}
	}
}
