/*
 * A long press shows the touch menu for the page view now displayed and consumes the event.
 */
package com.quavaren.player.activities;

import android.view.View;

final class PlayerLongClickListener implements View.OnLongClickListener {
	final Player player;

	PlayerLongClickListener(Player player) {
		this.player = player;
	}

	public boolean onLongClick(View v) {
		player.showMenuOnTouch(player.pageViews[Player.getDisplayedChild()]);
		return true;
	}
}
