/*
 * Dialog button listener whose click does nothing, so the button only closes the dialog by the
 * framework's default.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	final Player player;

	NoOpDialogListener(Player player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {}
}
