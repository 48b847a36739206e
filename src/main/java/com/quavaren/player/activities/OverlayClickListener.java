/*
 * On an overlay click it hides the arrow first and then turns the player's controls on.
 */
package com.quavaren.player.activities;

import android.view.View;

final class OverlayClickListener implements View.OnClickListener {
	final Player player;

	OverlayClickListener(Player player) {
		this.player = player;
	}

	@Override
	public final void onClick(View view) {
		this.player.hideArrow();
		Player.setControlsEnabled(this.player, true);
	}
}
