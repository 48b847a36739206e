/*
 * Polls every 100 ms, for up to 5000 ms. It stops when the slot has an image, when the slot's view
 * id equals the page, or when the page is no longer current. If the page is still current, it then
 * posts PageReadyRunnable to saveHandler.
 */
package com.quavaren.player.activities;

final class ImageReadyWaiter implements Runnable {
	final PageEventListener owner;
	private final int page;
	private final int stage;

	ImageReadyWaiter(PageEventListener owner, int page, int stage) {
		this.owner = owner;
		this.page = page;
		this.stage = stage;
	}

	@Override
	public void run() {
		long i = 0;
		while (i < 5000
				&& Player.getCurrentPage() == page
				&& !Player.hasPageImage(owner.player, stage)
				&& Player.getPageViewId(owner.player, stage) != page) {
			Player.sleepUnlessStopped(100);
			i += 100;
		}
		if (Player.getCurrentPage() == page)
			owner.player.saveHandler.post(new PageReadyRunnable(this, stage,
					page));
	}
}
