/*
 * OK handler for the load-error alert raised by InfinityWebClient; it dismisses the alert and
 * finishes the Infinity activity.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class ErrorDialogListener implements DialogInterface.OnClickListener {
	final InfinityWebClient client;

	ErrorDialogListener(InfinityWebClient client) {
		this.client = client;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		client.activity.finish();
	}
}
