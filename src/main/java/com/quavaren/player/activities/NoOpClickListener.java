/*
 * Dialog button handler for Infinity whose click does nothing beyond the alert's own dismissal.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	final Infinity activity;

	NoOpClickListener(Infinity activity2) {
		activity = activity2;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
