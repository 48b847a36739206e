/*
 * On the progress dialog's first show it disables the neutral button, then removes itself as show
 * listener so later shows leave that button alone.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnShowListener {
	final Player player;

	DialogShowListener(Player player) {
		this.player = player;
	}

	@Override
	public final void onShow(DialogInterface dialoginterface) {
		this.player.progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
		this.player.progressDialog.setOnShowListener(null);
	}
}
