/*
 * Posted to the UI thread to set the progress dialog's maximum to the downloader's totalParts.
 */
package com.quavaren.player.activities;

final class MaxUpdater implements Runnable {
	
	final Infinity owner;

	MaxUpdater(final Infinity owner) {

		this.owner = owner;

	}


	public final void run() {

		owner.progressDialog.setMax(owner.totalParts);

	}

}
