/*
 * Click listener that uses the clicked view's id as the page target and passes it to
 * Player.goToPage with false and 181.
 */
package com.quavaren.player.activities;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
	final Player player;

	ButtonClickListener(Player player) {
		this.player = player;
	}

	@Override
	public final void onClick(View view) {
		Player.goToPage(this.player, view.getId(), false, 181);
	}
}
