/*
 * Receives progress from the downloader's thread and passes UI changes through the owner's
 * handler. Failed items still advance lastProgress but not downloadedParts, and they post no bar
 * update.
 */
package com.quavaren.player.activities;

import com.quavaren.player.download.ProgressListener;

final class DownloadProgressListener implements ProgressListener {
	
	final Infinity owner;

	DownloadProgressListener(final Infinity owner) {

		this.owner = owner;

	}


	public final void setProgressMax(final int max) {

		owner.totalParts = max;
		owner.handler.post(owner.maxUpdater);

	}

	public final void onItemDone(final boolean success) {

		owner.lastProgress++;
		if (success) {
			owner.downloadedParts++;
			owner.handler.post(owner.progressUpdater);
		}

	}

}
