package com.quavaren.player.activities;

import android.view.View;

/**
 * One listener serves both sub-page arrows of the Player; the view id tells them apart.
 */
final class SubPageArrowClickListener implements View.OnClickListener {
	final Player player;

	SubPageArrowClickListener(Player player) {
		this.player = player;
	}

	@Override
	public final void onClick(View view) {
		// The view id picks the arrow: id 1 goes up a sub-page, any other id goes down.
		if (view.getId() == 1) {
			Player.goToUpPage(this.player);
		} else {
			Player.goToDownPage(this.player);
		}
	}
}
