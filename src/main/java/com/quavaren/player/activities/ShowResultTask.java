/*
 * Main-thread step of WaitForReadyTask that hides the loading bar and runs the animation for
 * index, page and path, using the kind of element type and its spread end page.
 */
package com.quavaren.player.activities;

import android.view.View;

import com.quavaren.player.animation.AnimationParser;

final class ShowResultTask implements Runnable {
	final WaitForReadyTask owner;
	private final int index;
	private final int page;
	private final String path;
	private final int type;

	ShowResultTask(WaitForReadyTask _owner, int index, int page, String path, int type) {
		this.owner = _owner;
		this.index = index;
		this.page = page;
		this.path = path;
		this.type = type;
	}

	@Override
	public final void run() {
		// Checked again here because busy can be set between the post and this run, as a cache
		// clear does.
		if (!this.owner.player.busy) {
			this.owner.player.loadingBar.setVisibility(View.GONE);
			AnimationParser.runAnimation(index, page, path, Player.elements.bitmaps[type].getKind(), this.owner.player.getSpreadEndPage(Player.elements.bitmaps[type].getKind()), false, false);
		}
	}
}
