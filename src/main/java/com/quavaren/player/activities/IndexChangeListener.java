/*
 * Page-select callback that passes the chosen index to Player.goToSelectedPage, together with the
 * current page read when the callback fires.
 */
package com.quavaren.player.activities;

import com.quavaren.player.element.PageSelectListener;

final class IndexChangeListener implements PageSelectListener {
	final Player player;

	IndexChangeListener(final Player player) {
		this.player = player;
	}

	@Override
	public final void onPageSelected(final int index) {
		Player.goToSelectedPage(this.player, index, Player.getCurrentPage());
	}
}
