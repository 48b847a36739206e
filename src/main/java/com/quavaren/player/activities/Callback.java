/*
 * Single callback that signals some piece of work has finished.
 */
package com.quavaren.player.activities;

public interface Callback {
	void onDone();
}
