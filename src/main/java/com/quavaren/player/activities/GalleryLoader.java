/*
 * Builds the bottom thumbnail strip. It decodes only the bounds of the first page image to size
 * the shared decode options, then sets the layout params and, for a two-page spread, scale and
 * shift matrices on the player. For each page not active in the navigator it creates a thumbnail
 * view and posts it to the main handler. When every page is done it posts GalleryFinisher, clears
 * decodeOptions and evenParams, and calls onGalleryLoaded. If chromeLocked is set at the start,
 * nothing is built; if it is set during the loop, the method returns without these final steps.
 */
package com.quavaren.player.activities;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.LinearLayout;

import com.quavaren.player.config.AppConfig;
import com.quavaren.player.download.ResourceCache;

import java.util.ArrayList;

/**
 * Loader of bottom gallery
 */
final class GalleryLoader implements Runnable {
	final Player player;

	GalleryLoader(Player player) {
		this.player = player;
	}

	@Override
	public final void run() {
		// read the image bounds only
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled, from the cached
		// file of the first page.
		BitmapFactory.decodeFile(ResourceCache.downloadPage(
				Player.buildRequestUrl(this.player.baseUrl, this.player.pageNames[0], this.player.authToken, this.player.editionName), Player.editionId, 1, true), opts);
		// setup thumb sizing/decoding attributes
		Player.thumbWidth = (int)(0.2F * this.player.getWindowManager().getDefaultDisplay().getHeight());
		this.player.decodeOptions = new BitmapFactory.Options();
		this.player.decodeOptions.inPurgeable = true;
		this.player.decodeOptions.inInputShareable = true;
		this.player.decodeOptions.inScaled = false;
		this.player.decodeOptions.inDither = true;
		this.player.decodeOptions.inPreferredConfig = AppConfig.preferredConfig;
		// This is integer division of the longest side by thumbWidth. Example: 2048/160 gives 12,
		// which is kept, while 1200/160 gives 7, which the next step lowers to 6.
		this.player.decodeOptions.inSampleSize = Math.round(Math.max(opts.outHeight, opts.outWidth) / Player.thumbWidth);
		// sample size must be even ?!
		if(this.player.decodeOptions.inSampleSize % 2 == 1)
			this.player.decodeOptions.inSampleSize--;
		// An image under twice the thumb width is decoded whole, not divided by 0 below.
		if(this.player.decodeOptions.inSampleSize < 1)
			this.player.decodeOptions.inSampleSize = 1;
		// A fresh list of loaded page ids on every run.
		this.player.loadedPageIds = new ArrayList<Integer>();
		if(!this.player.chromeLocked) {
			// setup thumb layout parameters
			this.player.evenParams = new LinearLayout.LayoutParams(Player.thumbWidth, Player.thumbWidth);
			if(Player.spreadSizes[Player.pendingPage] == 2) {
				// Even thumbs get a 16 px left gap and odd thumbs none, so the two pages of a
				// spread sit side by side.
				this.player.evenParams.leftMargin = 16;
				this.player.evenParams.topMargin = 8;
				this.player.oddParams = new LinearLayout.LayoutParams(Player.thumbWidth, Player.thumbWidth);
				this.player.oddParams.leftMargin = 0;
				this.player.oddParams.topMargin = 8;
				this.player.evenMatrix = new Matrix();
				this.player.oddMatrix = new Matrix();
				// Maps the decoded longest side to thumbWidth. Example: 2048/12 = 170, so the
				// scale is 160/170, about 0.94.
				float scale = (float)Player.thumbWidth / (Math.max(opts.outHeight, opts.outWidth) / this.player.decodeOptions.inSampleSize);
				this.player.evenMatrix.postScale(scale, scale);
				this.player.oddMatrix.postScale(scale, scale);
				// center horizontally or vertically
				if(opts.outHeight > opts.outWidth) {
					// Portrait pages shift right. Example: 1536x2048 at sample 12 gives 160 - 128
					// + 8 = 40. Only evenMatrix is shifted; oddMatrix is only scaled.
					float offset = Player.thumbWidth - opts.outWidth / this.player.decodeOptions.inSampleSize + 8;
					this.player.evenMatrix.postTranslate(offset, 0.0F);
				} else {
					// Landscape pages shift down by thumbWidth minus the decoded height.
					float offset = Player.thumbWidth - opts.outHeight / this.player.decodeOptions.inSampleSize;
					this.player.evenMatrix.postTranslate(0.0F, offset);
				}
			} else {
				this.player.evenParams.leftMargin = 8;
				this.player.evenParams.topMargin = 8;
			}
			// loop through all the pages, loading thumbnails
			for(int pageNumber2 = 1; pageNumber2 <= this.player.pageCount2; pageNumber2++) {
				// Returning here leaves decodeOptions and evenParams set and skips GalleryFinisher
				// and onGalleryLoaded.
				if(this.player.chromeLocked) {
					return;
				}
				if(!this.player.pageNavigator.isActive(pageNumber2)) {
					// setup the thumbnail view
					View view = Player.createPageView(this.player, pageNumber2);
					// add to the thumb strip
					Player.mainHandler.post(new GalleryViewAdder(this, view));
				}
			}
			// A lock that arrives after the last page still skips the finishing steps.
			if(!this.player.chromeLocked) {
				// calculate the thumb strip width
				Player.mainHandler.post(new GalleryFinisher(this));
				// cleanup
				this.player.decodeOptions = null;
				this.player.evenParams = null;
				Player.onGalleryLoaded(this.player);
			}
		}
	}

}
