/*
 * Click listener that ignores which view was clicked and passes every click to the player's
 * handleActionButton method.
 */
package com.quavaren.player.activities;

import android.view.View;

final class ActionClickListener2 implements View.OnClickListener {
	final Player player;

	ActionClickListener2(Player player) {
		this.player = player;
	}

	@Override
	public final void onClick(View v) {
		this.player.handleActionButton();
	}
}
