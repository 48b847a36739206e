/*
 * Loops on its own thread, posting uiUpdater and pausing 200 ms through Infinity.waitMillis, until
 * the activity finishes, downloading ends or a stop is requested.
 */
package com.quavaren.player.activities;

final class ProgressPollRunnable implements Runnable {
	
	final Infinity owner;

	ProgressPollRunnable(final Infinity owner) {

		this.owner = owner;

	}


	public final void run() {

		while (!owner.finished && owner.downloading && !owner.stopRequested) {
			owner.handler.post(owner.uiUpdater);
			Infinity.waitMillis(200L);
		}

	}

}
