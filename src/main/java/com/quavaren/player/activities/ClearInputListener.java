/*
 * "Try again" action for AuthCheckTask's error dialog: empties the password field so a new one can
 * be typed, and the dialog closes.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class ClearInputListener implements DialogInterface.OnClickListener {
	
	final AuthCheckTask owner;

	ClearInputListener(final AuthCheckTask owner) {

		this.owner = owner;

	}


	public final void onClick(final DialogInterface dialog, final int which) {

		owner.frontEnd.passwordField.setText(null);

	}

}
