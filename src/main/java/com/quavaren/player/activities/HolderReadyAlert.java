/*
 * UI-thread hop posted by HolderReadyWaiter; it forwards the slot (stage) and the page number
 * (page) to onPageSelected.
 */
package com.quavaren.player.activities;

final class HolderReadyAlert implements Runnable {
	final HolderReadyWaiter waiter;
	private final int stage;
	private final int page;

	HolderReadyAlert(HolderReadyWaiter waiter, int stage, int page) {
		this.waiter = waiter;
		this.stage = stage;
		this.page = page;
	}

	@Override
	public void run() {
		waiter.owner.onPageSelected(stage, page);
	}
}
