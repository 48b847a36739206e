/*
 * Background job started by ClearCacheClickListener. It waits five seconds, then clears the
 * activity's cache off the UI thread. It then returns to the UI thread to dismiss the progress
 * dialog and finish the activity.
 */
package com.quavaren.player.activities;

import android.app.ProgressDialog;

final class ClearCacheTask implements Runnable {
	final ClearCacheClickListener clickListener;
	private final ProgressDialog progressDialog;

	ClearCacheTask(ClearCacheClickListener clickListener, ProgressDialog dialog) {
		this.clickListener = clickListener;
		this.progressDialog = dialog;
	}

	@Override
	public void run() {
		Infinity.waitMillis(5000);
		clickListener.activity.clearCache();
		clickListener.activity.runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				clickListener.activity.finish();
			}
		});
	}
}
