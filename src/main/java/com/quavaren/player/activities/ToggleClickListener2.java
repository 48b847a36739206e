package com.quavaren.player.activities;

import android.view.View;

final class ToggleClickListener2 implements View.OnClickListener {
	final Player player;

	ToggleClickListener2(Player player) {
		this.player = player;
	}

	@Override
	public final void onClick(View view) {
		// The view id picks the action: id 1 shows the panel, any other id hides it.
		if (view.getId() == 1) {
			Player.showPanel(this.player);
		} else {
			Player.hidePanel(this.player);
		}
	}
}
