/*
 * Background body of the cache clear: it calls Player.sleepUntilStopped(5000), clears the cache,
 * dismisses the progress dialog and posts ActivityFinisher so finish() runs on the main thread.
 */
package com.quavaren.player.activities;

import android.app.ProgressDialog;

final class ClearCacheTask2 implements Runnable {
	final ClearCacheConfirmListener owner;
	private final ProgressDialog arg0;

	ClearCacheTask2(ClearCacheConfirmListener _owner, ProgressDialog _arg0) {
		this.owner = _owner;
		arg0 = _arg0;
	}

	@Override
	public final void run() {
		Player.sleepUntilStopped(5000);
		Player.clearCache(this.owner.player);
		arg0.dismiss();
		Player.mainHandler.post(new ActivityFinisher(this));
	}
}
