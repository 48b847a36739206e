/*
 * Confirm-button listener for clearing the cache. On the UI thread it marks the player busy,
 * prepares it to leave, releases the shown page's image and flags, then swaps the confirm dialog
 * for a progress dialog. It starts ClearCacheTask2 on a new thread for the rest.
 */
package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.quavaren.player.util.Common;
import com.landrover.officialmagazine.R;

final class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
	final Player player;
	private final AlertDialog arg0;

	ClearCacheConfirmListener(Player player, AlertDialog ad) {
		this.player = player;
		arg0 = ad;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// Set first because WaitForReadyTask and ShowResultTask check busy and stop showing
		// results once it is true.
		this.player.busy = true;
		this.player.prepareToLeave();
		Common.clearImage(this.player.pageViews[Player.getDisplayedChild()]);
		this.player.resetPageFlags(Player.getDisplayedChild());
		ProgressDialog pd = new ProgressDialog(this.player);
		// Not cancelable, so it stays up until ClearCacheTask2 dismisses it after the cache is
		// cleared.
		pd.setCancelable(false);
		pd.setMessage(this.player.getString(R.string.removing_content));
		arg0.dismiss();
		pd.show();
		new Thread(new ClearCacheTask2(this, pd), "***ClearCache").start();
	}
}
