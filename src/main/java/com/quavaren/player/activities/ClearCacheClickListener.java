/*
 * Handles the confirming button of the clear-cache dialog. It closes that dialog and shows a
 * progress dialog that cannot be cancelled. It then hands the slow work to a ClearCacheTask on a
 * new thread, so the UI thread is not blocked while content is removed.
 */
package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.landrover.officialmagazine.R;

final class ClearCacheClickListener implements DialogInterface.OnClickListener {
	final Infinity activity;
	private final AlertDialog dialog;

	ClearCacheClickListener(Infinity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(activity.loadString(R.string.removing_content));
		progressDialog.show();
		new Thread(new ClearCacheTask(this, progressDialog), "***ClearCache")
				.start();
	}
}
