/*
 * Thread body started by PageReadyRunnable that loads the items of one page number into the
 * player.
 */
package com.quavaren.player.activities;

final class PicturePreloadTask implements Runnable {
	final PageEventListener owner;
	private final int page;

	PicturePreloadTask(PageEventListener owner, int page) {
		this.owner = owner;
		this.page = page;
	}

	@Override
	public void run() {
		Player.loadPageItems(owner.player, page);
	}
}
