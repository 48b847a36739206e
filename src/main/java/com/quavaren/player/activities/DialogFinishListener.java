package com.quavaren.player.activities;

import android.content.DialogInterface;

/**
 * The package error dialog's only button: without a usable package the front end finishes.
 */
final class DialogFinishListener implements DialogInterface.OnClickListener {
	final PackageErrorDialog owner;

	DialogFinishListener(PackageErrorDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Finishes the whole front end, not only the dialog; the button pressed makes no
		// difference.
		owner.loader.frontEnd.finish();
	}
}
