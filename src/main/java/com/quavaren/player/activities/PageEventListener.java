/*
 * Receives page lifecycle events for the Player and drives a chain of background waiters.
 * onPageError starts HolderReadyWaiter, which leads back to onPageSelected. That method mounts the
 * page and starts ImageReadyWaiter, whose PageReadyRunnable preloads pictures and ends in
 * onPicturesPreloaded, which starts the show animation. onPageLoaded resets per-page state.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

final class PageEventListener implements PageStateListener {
	final Player player;

	PageEventListener(Player player) {
		this.player = player;
	}

	public void onPicturesPreloaded(int stage) {
		if (player.isLoadingCancelled(stage))
			return;
		Log.d("eDitionPlayer.Player", "onPicturesPreloaded: " + stage);
		// stage is a 1-based page number, so GoAnimRunnable receives the 0-based index stage - 1.
		final Thread goAnim = new Thread(new GoAnimRunnable(this, stage - 1),
				"***objGoAnim#" + stage);
		goAnim.setPriority(Thread.MIN_PRIORITY);
		goAnim.start();
		if (player.isRecycling)
			player.refreshPreloadedPage(stage);
		player.loadingBar.setVisibility(View.GONE);
	}

	@Override
	public void onPageLoaded(int slot, int stage) {
		Log.d("eDitionPlayer.Player", "onPageClosing: " + stage);
		player.lastRequestedPage = stage;
		player.loadCounters[slot] = 0;
		player.pageReady = false;
		player.pageHandled = false;
		player.flushLayouts();
		player.resetTouch();
		Player.resetPlayback();
		player.pendingPageIndexes.clear();
		if (player.mediaPlayer != null && player.mediaPlayer.isPlaying())
			player.mediaPlayer.stop();
		// Only download mode 2 also clears the X and Y deltas and cancels the cropped tasks.
		switch (player.downloadMode) {
		case 2: {
			player.clearDeltaX();
			player.clearDeltaY();
			player.cancelCroppedTasks();
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageError(int slot, int stage) {
		Log.d("eDitionPlayer.Player", "onPageHolderReady: " + stage);
		player.lastPageChangeTime = SystemClock.uptimeMillis() + 3600000;
		final Thread i = new Thread(new HolderReadyWaiter(this, stage, slot),
				"***onPageHolderReady#" + stage);
		i.setPriority(Thread.MIN_PRIORITY);
		i.start();
	}

	@Override
	public void onPageSelected(int slot, int stage) {
		// lastPageIndex stops a second waiter from starting for the same page. PageReadyRunnable
		// resets it to -1, so the page can be selected again later.
		if (player.lastPageIndex != stage) {
			player.lastPageIndex = stage;
			Log.d("eDitionPlayer.Player", "onPageImageReady: *************************************** "
					+ stage);
			player.loadCounters[slot] = 0;
			Player.updateFileCache(player, stage);
			Player.mountElements(player, slot, stage);
			player.highlightThumbnail(stage);
			final Thread i = new Thread(new ImageReadyWaiter(this, stage, slot),
					"***onPageImageReady#" + stage);
			i.setPriority(Thread.MIN_PRIORITY);
			i.start();
		} else
			Log.w("eDitionPlayer.Player", ">>>>>>>>>>onPageImageReady: onPageImageReadyStartedFor="
					+ player.lastPageIndex + " page=" + stage);
	}
}
