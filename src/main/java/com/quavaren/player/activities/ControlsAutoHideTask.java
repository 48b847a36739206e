/*
 * Hides the player's controls after inactivity, acting only while they are shown and not locked;
 * if hiding is not yet due it initializes bars as needed and re-posts showControlsTask to check
 * again in 5000 ms.
 */
package com.quavaren.player.activities;

import android.os.Handler;
import android.os.SystemClock;

final class ControlsAutoHideTask implements Runnable {
	final Player player;

	ControlsAutoHideTask(Player player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (!this.player.chromeLocked && this.player.isControlsVisible()) {
			// Hides only when at least 5000 ms passed since lastEventTime, nothing animates and
			// the scroll view is not VISIBLE (View.VISIBLE is 0).
			if (this.player.autoHideEnabled && this.player.barsInitialized && SystemClock.uptimeMillis() - this.player.lastEventTime >= 5000 && !this.player.isAnimating && this.player.scrollView.getVisibility() != 0) {
				Player.setControlsEnabled(this.player, false);
			} else {
				if (!this.player.barsInitialized) {
					Player.resetBars(this.player);
				}
				new Handler().postDelayed(this.player.showControlsTask, 5000);
			}
		}
	}
}
