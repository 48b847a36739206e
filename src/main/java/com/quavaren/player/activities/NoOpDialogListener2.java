/*
 * Dialog button listener with an empty click handler. Pressing the button leaves only the dialog's
 * default behaviour.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

/**
 * Empty dialog listener
 */
final class NoOpDialogListener2 implements DialogInterface.OnClickListener {
	final Player player;

	NoOpDialogListener2(final Player player) {
		this.player = player;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int which) {
	}
}
