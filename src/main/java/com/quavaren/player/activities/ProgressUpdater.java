/*
 * Posted to the UI thread to set the progress bar to the number of successfully downloaded parts.
 */
package com.quavaren.player.activities;

final class ProgressUpdater implements Runnable {
	
	final Infinity owner;

	ProgressUpdater(final Infinity owner) {

		this.owner = owner;

	}


	public final void run() {

		owner.progressDialog.setProgress(owner.downloadedParts);

	}

}
