/*
 * Dialog button listener that drops the download thread to minimum priority, hides the progress
 * dialog without dismissing it, and re-enables the download button.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	final Player player;

	DialogDismissListener(Player player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		this.player.downloadThread.setPriority(Thread.MIN_PRIORITY);
		this.player.progressDialog.hide();
		this.player.downloadButton.setEnabled(true);
	}
}
