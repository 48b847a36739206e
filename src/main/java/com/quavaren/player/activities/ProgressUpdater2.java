/*
 * UI task that copies the player's pageCursor into its loadProgress bar.
 */
package com.quavaren.player.activities;

final class ProgressUpdater2 implements Runnable {
	final Player player;

	ProgressUpdater2(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		player.loadProgress.setProgress(player.pageCursor);
	}
}
