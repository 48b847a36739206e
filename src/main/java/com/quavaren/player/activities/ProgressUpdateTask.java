/*
 * Sets the progress dialog's bar to the player's current pageLimit value.
 */
package com.quavaren.player.activities;

final class ProgressUpdateTask implements Runnable {
	final Player player;

	ProgressUpdateTask(Player player) {
		this.player = player;
	}

	@Override
	public final void run() {
		this.player.progressDialog.setProgress(this.player.pageLimit);
	}
}
