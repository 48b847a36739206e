/*
 * Posted by DownloadTask2 so that actionCallback.onDone runs on the handler's thread after a
 * download ends.
 */
package com.quavaren.player.activities;

final class DownloadFinishRunnable implements Runnable {
	
	final DownloadTask2 owner;

	DownloadFinishRunnable(final DownloadTask2 owner) {

		this.owner = owner;

	}


	public final void run() {

		owner.owner.actionCallback.onDone();

	}

}
