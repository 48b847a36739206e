/*
 * Replays the last recorded show or hide of element arg0. lastPosition[0] is looked up with
 * indexOfPage and, if found, it and lastPosition[1] go to runAnimation with that element's kind
 * and spread end page.
 */
package com.quavaren.player.activities;

import com.quavaren.player.animation.AnimationParser;

final class ShowHideTask implements Runnable {
	final PageChangeListener owner;
	private final int arg0;

	ShowHideTask(PageChangeListener _owner, int _arg0) {
		this.owner = _owner;
		this.arg0 = _arg0;
	}

	@Override
	public final void run() {
		int ei = Player.elements.indexOfPage(Player.elements.bitmaps[arg0].lastPosition[0]);
		if (ei != -1) {
			String type = "show";
			// A third lastPosition value of 1 selects "hide"; any other value keeps "show".
			if (Player.elements.bitmaps[arg0].lastPosition[2] == 1) {
				type = "hide";
			}
			AnimationParser.runAnimation(Player.elements.bitmaps[arg0].lastPosition[0], Player.elements.bitmaps[arg0].lastPosition[1], type, Player.elements.bitmaps[ei].getKind(), this.owner.player.getSpreadEndPage(Player.elements.bitmaps[ei].getKind()), false, false);
		}
	}
}
