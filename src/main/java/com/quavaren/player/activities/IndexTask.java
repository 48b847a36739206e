/*
 * Unloads the page at the constructor's index through Player.unloadPage.
 */
package com.quavaren.player.activities;

final class IndexTask implements Runnable {
	private final int index;

	IndexTask(final int pageIndex) {
		this.index = pageIndex;
	}

	@Override
	public final void run() {
		Player.unloadPage(this.index);
	}
}
