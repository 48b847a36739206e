/*
 * Hides the progress dialog without dismissing it, so the download goes on, and drops the download
 * thread to priority 1, Thread.MIN_PRIORITY.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class HideDialogListener implements DialogInterface.OnClickListener {
	
	final Infinity owner;

	HideDialogListener(final Infinity owner) {

		this.owner = owner;

	}


	public final void onClick(final DialogInterface dialog, final int which) {

		owner.downloadThread.setPriority(1);
		owner.progressDialog.hide();

	}

}
