/*
 * Runs on saveHandler once a page image is ready. It re-enables selection, runs the page-ready
 * actions and marks the page ready. For each incomplete, visible cell of the spread it starts a
 * picture preload thread, plus one PicturePreloadWaiter for the whole spread. If there is nothing
 * to preload, it calls onPicturesPreloaded directly.
 */
package com.quavaren.player.activities;

import android.util.Log;

final class PageReadyRunnable implements Runnable {
	final ImageReadyWaiter waiter;
	private final int slot;
	private final int page;

	PageReadyRunnable(ImageReadyWaiter waiter, int slot, int page) {
		this.waiter = waiter;
		this.slot = slot;
		this.page = page;
	}

	@Override
	public void run() {
		// Reset first, so that onPageSelected accepts this page again even when loading turns out
		// to be cancelled below.
		waiter.owner.player.lastPageIndex = -1;
		final PageEventListener owner = waiter.owner;
		final Player player = owner.player;
		Log.d("eDitionPlayer.Player", "onPageReady: " + page);
		if (player.isLoadingCancelled(page))
			return;
		if (player.pageReadyActionsEnabled) {
			player.runPageReadyActions();
			if (player.pageReadyItems != null && player.pageReadyItems.length > 0
					&& page == player.pageReadyTarget)
				player.runPageReadyItems();
		}
		player.pageReady = true;
		final int end = player.getSpreadEndPage(page);
		boolean preloading = false;
		// start a preload thread for every page of the spread that has pictures
		for (int i = page - 1; i < end; i++) {
			// Cells are 0-based and pages 1-based. For example, page 3 with end 4 gives i values 2
			// and 3, which preload pages 3 and 4.
			final int picturePage = i + 1;
			if (Player.book.cells[i].isIncomplete() && Player.book.cells[i].visible
					&& !Player.arePageItemsLoaded(player, page)) {
				final Thread preload = new Thread(new PicturePreloadTask(owner,
						picturePage), "***preloadPictures#" + picturePage);
				preload.setPriority(Thread.NORM_PRIORITY);
				preload.start();
				preloading = true;
			}
		}
		if (preloading) {
			final Thread waitThread = new Thread(new PicturePreloadWaiter(owner,
					page, slot), "***onPicturesPreloaded#" + page);
			waitThread.setPriority(Thread.NORM_PRIORITY);
			waitThread.start();
			return;
		}
		owner.onPicturesPreloaded(page);
	}
}
