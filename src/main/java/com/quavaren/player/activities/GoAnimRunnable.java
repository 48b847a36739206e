/*
 * Low-priority background check that starts a page's show animation when any cell of its spread is
 * incomplete and has images. The page field holds a 0-based index, and page + 1 is the page
 * number.
 */
package com.quavaren.player.activities;

import android.util.Log;

import com.quavaren.player.animation.AnimationParser;

final class GoAnimRunnable implements Runnable {
	final PageEventListener owner;
	private final int page;

	GoAnimRunnable(PageEventListener owner, int page) {
		this.owner = owner;
		this.page = page;
	}

	@Override
	public void run() {
		if (owner.player.isLoadingCancelled(page + 1))
			return;
		final int end = owner.player.getSpreadEndPage(page + 1);
		boolean animate = false;
		// Cells are indexed from 0, so the scan covers the indexes from page up to, but not
		// including, the spread end.
		for (int i = page; i < end; i++) {
			if (Player.book.cells[i].isIncomplete()) {
				if (Player.book.cells[i].images.length > 0) {
					animate = true;
					break;
				}
			}
		}
		if (animate) {
			Log.d("eDitionPlayer.Player", "objGoAnim.start page: " + (page + 1));
			AnimationParser.runAnimation(-11, -11, "show", page + 1,
					end, false, false);
			Log.d("eDitionPlayer.Player", "objGoAnim.end page: " + (page + 1));
		}
	}
}
