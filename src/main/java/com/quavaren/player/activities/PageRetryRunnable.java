/*
 * Repeats a page load with the same stage, page and navigation values, but with counter 0 and
 * events 0, so the page listener is not notified again.
 */
package com.quavaren.player.activities;

final class PageRetryRunnable implements Runnable {
	final PageImageTask loader;

	PageRetryRunnable(final PageImageTask loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		new PageImageTask(loader.player, (byte) 0).execute(loader.stage, loader.page, loader.central, 0, 0, loader.initiator, loader.direction);
	}
}
