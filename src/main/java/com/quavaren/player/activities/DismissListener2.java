/*
 * OK button handler for the download-error dialog that DownloadCallback builds. It just closes
 * that dialog.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class DismissListener2 implements DialogInterface.OnClickListener {
	
	final DownloadCallback owner;

	DismissListener2(final DownloadCallback owner) {

		this.owner = owner;

	}


	public final void onClick(final DialogInterface dialog, final int which) {

		dialog.dismiss();

	}

}
