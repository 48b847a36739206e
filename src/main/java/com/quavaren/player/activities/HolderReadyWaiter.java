/*
 * Polls every 100 ms, for at most 5000 ms, until the slot's page is fully loaded or the user
 * leaves the page. If the page is still current it posts HolderReadyAlert to saveHandler;
 * otherwise it logs a warning.
 */
package com.quavaren.player.activities;

import android.util.Log;

final class HolderReadyWaiter implements Runnable {
	final PageEventListener owner;
	private final int page;
	private final int stage;

	HolderReadyWaiter(PageEventListener owner, int page, int stage) {
		this.owner = owner;
		this.page = page;
		this.stage = stage;
	}

	@Override
	public void run() {
		long i = 0;
		while (i < 5000 && Player.getCurrentPage() == page && !Player.isPageFullyLoaded(owner.player, stage)) {
			Player.sleepUnlessStopped(100);
			i += 100;
		}
		if (Player.getCurrentPage() == page)
			owner.player.saveHandler.post(new HolderReadyAlert(this, stage,
					page));
		else
			Log.w("eDitionPlayer.Player", "onPageHolderReady.Alert: stage=" + stage
					+ " current=" + Player.getCurrentPage()
					+ " page=" + page);
	}
}
