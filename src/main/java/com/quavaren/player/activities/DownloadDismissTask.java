/*
 * Delayed UI task that cancels the player's download progress dialog after DownloadListenerImpl
 * has shown the final statistics.
 */
package com.quavaren.player.activities;

final class DownloadDismissTask implements Runnable {
	final DownloadListenerImpl listener;

	DownloadDismissTask(DownloadListenerImpl listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.player.progressDialog.cancel();
	}
}
