/*
 * Waits in 100 ms steps, for up to 5000 ms, for a page's items to load. Unless loading was
 * cancelled, it then posts PicturePreloadDone.
 */
package com.quavaren.player.activities;

import android.os.SystemClock;
import android.util.Log;

final class PicturePreloadWaiter implements Runnable {
	final PageEventListener owner;
	private final int stage;
	private final int page;

	PicturePreloadWaiter(PageEventListener owner, int stage, int page) {
		this.owner = owner;
		this.stage = stage;
		this.page = page;
	}

	@Override
	public void run() {
		final long startTime = SystemClock.uptimeMillis();
		long elapsedTime = 0;
		while (!owner.player.isLoadingCancelled(stage)
				&& elapsedTime < 5000
				&& !Player.arePageItemsLoaded(owner.player, stage)) {
			Player.sleepUnlessStopped(100);
			elapsedTime += 100;
		}
		if (!owner.player.isLoadingCancelled(stage)) {
			Log.d("eDitionPlayer.Player", "preloadPictures: " + (SystemClock.uptimeMillis() - startTime) + "ms");
			// Here stage holds the page number and page holds the slot. Passing them in this order
			// puts the page number into PicturePreloadDone's page field.
			owner.player.saveHandler.post(new PicturePreloadDone(this, page, stage));
		}
	}
}
