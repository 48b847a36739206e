/*
 * Dialog button handler that closes the dialog and then finishes the Infinity activity.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	
	final Infinity owner;

	FinishOnClickListener(final Infinity owner) {

		this.owner = owner;

	}

	public final void onClick(final DialogInterface dialog, final int which) {

		dialog.dismiss();
		owner.finish();

	}

}
