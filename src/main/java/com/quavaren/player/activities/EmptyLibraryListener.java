package com.quavaren.player.activities;

import android.content.DialogInterface;

/**
 * The empty library dialog's browse button: opens the store, where issues can be had.
 */
final class EmptyLibraryListener implements DialogInterface.OnClickListener {
	final AuthenticateTask owner;

	EmptyLibraryListener(AuthenticateTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reuses the store button's listener, passing the dialog and button through unchanged.
		new OpenStoreClickListener(owner.frontEnd).onClick(dialog, which);
	}
}
