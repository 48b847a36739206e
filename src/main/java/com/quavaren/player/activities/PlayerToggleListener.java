/*
 * Click handler that flips the player's controls between shown and hidden on each tap.
 */
package com.quavaren.player.activities;

import android.view.View;

final class PlayerToggleListener implements View.OnClickListener {
	final Player player;

	PlayerToggleListener(Player player) {
		this.player = player;
	}

	public void onClick(View v) {
		player.setControlsVisible(!player.isControlsVisible());
	}
}
