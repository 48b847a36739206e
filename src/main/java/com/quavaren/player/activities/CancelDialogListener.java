/*
 * Dialog button listener that cancels the progress dialog, raises the static
 * ResourceCache.cancelled flag, marks the download failed and clears the player's downloading
 * flag.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

import com.quavaren.player.download.ResourceCache;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final Player player;

	CancelDialogListener(Player player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface di, int id) {
		this.player.progressDialog.cancel();
		ResourceCache.cancelled = true;
		Player.markDownloadFailed(this.player);
		this.player.downloading = false;
	}
}
