/*
 * The first time progressDialog is shown, disables its neutral button and then removes itself, so
 * the button is not touched again on later shows.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class DisableButtonOnShowListener implements DialogInterface.OnShowListener {
	
	final Infinity owner;

	DisableButtonOnShowListener(final Infinity owner) {

		this.owner = owner;

	}


	public final void onShow(final DialogInterface dialogInterface) {

		owner.progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
		owner.progressDialog.setOnShowListener(null);

	}

}
