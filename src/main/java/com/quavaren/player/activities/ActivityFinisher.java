/*
 * Runnable that calls finish() on the Player activity, reached through the clear-cache task's
 * owning confirm listener.
 */
package com.quavaren.player.activities;

final class ActivityFinisher implements Runnable {
	final ClearCacheTask2 owner;

	ActivityFinisher(ClearCacheTask2 _owner) {
		this.owner = _owner;
	}

	@Override
	public final void run() {
		this.owner.owner.player.finish();
	}
}
