/*
 * Builds up to two sub-page arrows for a side page on a worker thread: an upward one in
 * player.mediaPlayers[0] and a downward one in [1]. Each is created only when the page navigator
 * reports a depth or mode other than -1. Each arrow is published as progress, so the UI thread
 * attaches it to the container's top layer, and an ArrowShowRunnable marks it shown 500 ms later.
 * The result is the number of arrows created, from 0 to 2.
 */
package com.quavaren.player.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import com.quavaren.player.config.AppConfig;
import com.quavaren.player.element.SubPageArrow;
import com.landrover.officialmagazine.R;

/**
 * Task to show sub-page navigation arrows (up/down)
 */
final class SubPageArrowsTask extends AsyncTask {

	final Player player;
	int containerIndex, sidePage;

	private SubPageArrowsTask(Player player) {
		super();
		this.player = player;
	}

	SubPageArrowsTask(Player player, byte unused) {
		this(player);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		int result = 0;
		Thread.currentThread().setName("***taskShowSubPageArrows#" + ((Integer[]) params)[1]);
		containerIndex = ((Integer[]) params)[0];
		// Params: [0] index into layersTop, [1] one-based side page.
		sidePage = ((Integer[]) params)[1];
		// At the page's scale, as its elements are: the base scale over the page image's sample size.
		float scale = Player.getBaseScale() / Player.pageSampleSizes[sidePage - 1];
		Player.applyLayoutMargins();
		Bitmap img = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inScaled = false;
		options.inPreferredConfig = AppConfig.bitmapConfig;
		// Both arrows get a frame covering the whole page, Player.pageWidth by Player.pageHeight.
		Rect frame = new Rect(0, 0, Player.pageWidth, Player.pageHeight);
		if (!player.busy && player.pageNavigator.getDepth(sidePage) != -1) {
			// With a non-default theme, the arrow image is decoded from player.currentSection; the
			// default theme uses the built-in swipe drawables.
			if (!player.themeName.equals("default")) {
				img = BitmapFactory.decodeFile(player.currentSection, options);
				player.mediaPlayers[0] = new SubPageArrow(player, true, img, frame);
			} else {
				player.mediaPlayers[0] = new SubPageArrow(player, true, BitmapFactory.decodeResource(player.getResources(), R.drawable.swipe_up), frame);
			}
			player.mediaPlayers[0].setOnClickListener(player.subPageArrowClickListener);
			player.mediaPlayers[0].updateLayout(scale, Player.layoutParams);
			publishProgress(new Integer[]{0});
			result = 1;
		}
		if (!player.busy && player.pageNavigator.getMode(sidePage) != -1) {
			if (!player.themeName.equals("default")) {
				// The themed image is decoded at most once and shared when both arrows are built.
				if (img == null) {
					img = BitmapFactory.decodeFile(player.currentSection, options);
				}
				player.mediaPlayers[1] = new SubPageArrow(player, false, img, frame);
			} else {
				player.mediaPlayers[1] = new SubPageArrow(player, false, BitmapFactory.decodeResource(player.getResources(), R.drawable.swipe_down), frame);
			}
			player.mediaPlayers[1].setOnClickListener(player.subPageArrowClickListener);
			player.mediaPlayers[1].updateLayout(scale, Player.layoutParams);
			publishProgress(new Integer[]{1});
			result++;
		}

		return result;
	}

	@Override
	protected final void onPostExecute(Object resultObject) {
		int result = (Integer) resultObject;
		Log.d("eDitionPlayer.Player", "taskShowSubPageArrows.done: " + result);
	}

	@Override
	protected final void onProgressUpdate(Object... params) {
		int slot = ((Integer[]) params)[0];

		if (!player.busy && player.mediaPlayers[slot] != null) {
			// An arrow that is already attached is not added again, but its delayed show is still
			// scheduled.
			if (player.mediaPlayers[slot].getParent() == null) {
				player.layersTop[containerIndex].addView(player.mediaPlayers[slot]);
			}
			Player.mainHandler.postDelayed(new ArrowShowRunnable(this, slot), 500L);
		}
	}
}
