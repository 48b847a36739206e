/*
 * Runnable that, only while swiping is disabled on the player, registers the given view for a
 * context menu and opens that menu at once.
 */
package com.quavaren.player.activities;

import android.view.View;

final class ContextMenuTask implements Runnable {
	final Player player;
	private final View view;

	ContextMenuTask(Player player, View _arg0) {
		this.player = player;
		this.view = _arg0;
	}

	@Override
	public final void run() {
		if (!this.player.isSwipeEnabled) {
			this.player.registerForContextMenu(this.view);
			this.view.showContextMenu();
		}
	}
}
