/*
 * Run after a delay by DownloadCallback: closes the progress dialog, then tells the activity that
 * the download is complete.
 */
package com.quavaren.player.activities;

final class DismissDialogRunnable implements Runnable {

	final DownloadCallback owner;

	DismissDialogRunnable(final DownloadCallback owner) {

		this.owner = owner;

	}


	public final void run() {

		owner.owner.progressDialog.dismiss();
		owner.owner.notifyDownloadComplete();

	}

}
