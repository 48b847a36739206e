package com.quavaren.player.activities;

import com.quavaren.player.element.ElementCallback;

/**
 * Callback from page elements: routes taps, element activation and per-element animation ends back
 * into the player.
 */
final class PageChangeListener implements ElementCallback {
	final Player player;

	PageChangeListener(Player player) {
		this.player = player;
	}

	@Override
	public final void onPointTouched(float x, float y) {
		Player.handlePointTouch(this.player, this.player.pageViews[Player.currentSlot()], x, y, Player.currentSlot());
	}

	@Override
	public final void onIndexChanged(int elementId) {
		// An unknown id yields -1, and every later block checks that before indexing items.
		int elementIndex = Player.elements.indexOf(elementId);
		if ((elementIndex != -1) && !Player.elements.items[elementIndex].isPlaying()) {
			// Playback is prepared only when the element is not already playing, so a repeated
			// activation does not restart it.
			Player.prepareElementPlayback();
			if (Player.elements.items[elementIndex].delayed) {
				// Delayed elements start 50 ms later on the main handler instead of inline.
				Player.mainHandler.postDelayed(new DelayedAnimationTask(this, elementIndex), 50);
			} else {
				// Page numbers are 1-based here, so page 1 reads pageSampleSizes[0].
				Player.elements.items[elementIndex].play(Player.getElementLayer(), Player.layoutParams, Player.pageSampleSizes[Player.getCurrentPage() - 1]);
			}
		}
		if ((elementIndex != -1) && (Player.elements.items[elementIndex].link != null)) {
			String url = Player.elements.items[elementIndex].link;
			// Link action codes: 0 jumps to the page number in the link, 1 closes, 2 goes a spread
			// forward, 4 a spread back, 5 to the section start. Other codes fall through to the
			// trigger check.
			switch (Player.getActionCode(url)) {
			case 0:
				Player.goToPage(this.player, Integer.parseInt(url), false, 182);
				return;
			case 1:
				Player.closePlayer(this.player);
				return;
			case 2:
				// Steps by the spread size, then snaps to a spread start; no jump when that lands
				// on the current page, as at the end.
				int np = Player.getSpreadStart(Player.currentPage + Player.spreadSizes[Player.pendingPage]);
				if (np != Player.currentPage) {
					Player.goToPage(this.player, np, false, 182);
				}
				return;
			case 4:
				int pp = Player.getSpreadStart(Player.currentPage - Player.spreadSizes[Player.pendingPage]);
				if (pp != Player.currentPage) {
					Player.goToPage(this.player, pp, false, 182);
				}
				return;
			case 5:
				if (!this.player.pageNavigator.isSectionStart(Player.currentPage)) {
					int fp = this.player.pageNavigator.getSectionStart(Player.currentPage);
					if (fp != Player.currentPage) {
						Player.goToPage(this.player, fp, false, 182);
					}
				}
				return;
			}
		}
		if ((elementIndex != -1) && (Player.elements.items[elementIndex].trigger != null) && (Player.elements.items[elementIndex].trigger.length > 1)) {
			// Show/hide runs on its own thread so the callback returns at once; it needs at least
			// two trigger values.
			Thread thread = new Thread(new ShowHideTask(this, elementIndex), "***onAnimationEnd#" + elementId);
			thread.setPriority(5);
			thread.start();
		}
	}

	@Override
	public final void onItemAnimationEnd(int animationId, int elementId) {
		if (elementId != -1) {
			Thread thread = new Thread(new StepEventTask(this, animationId, elementId), "***onAnimationStepEnd#" + animationId);
			thread.setPriority(5);
			thread.start();
		}
	}
}
