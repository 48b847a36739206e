package com.quavaren.player.activities;

import android.content.DialogInterface;

import com.quavaren.player.download.ResourceCache;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
	
	final Infinity owner;

	CancelDownloadListener(final Infinity owner) {

		this.owner = owner;

	}


	public final void onClick(final DialogInterface dialog, final int which) {
		// Before the download thread has made its loader there is nothing to cancel yet.
		if (owner.publicationLoader == null)
			return;
		// ResourceCache.cancelled and stopRequested tell the download to stop. Clearing
		// downloading also ends the progress poll.
		owner.progressDialog.dismiss();
		ResourceCache.cancelled = true;
		owner.publicationLoader.cancel();
		owner.stopRequested = true;
		owner.downloading = false;

	}

}
