package com.quavaren.player.activities;

import com.quavaren.player.element.ElementCallback;

/**
 * Reacts to the displayed page's element events. A tap is forwarded to the player's tap handler
 * for the current page. An index change restarts or relays out the element, runs its link action
 * and may start a show/hide thread. The end of an animation step starts a step-event thread.
 */
final class PageChangeListener implements ElementCallback {
	final Player player;

	PageChangeListener(Player player) {
		this.player = player;
	}

	@Override
	public final void onPointTouched(float x, float y) {
		// Tap coordinates are passed with the page view and index of the child currently shown.
		this.player.handleTap( this.player.pageViews[Player.getDisplayedChild()], x, y, Player.getDisplayedChild());
	}

	@Override
	public final void onIndexChanged(int elementId) {
		// -1 means the id is not on this page, and every element-based step below is skipped.
		int elementIndex = Player.elements.indexOfPage(elementId);
		if ((elementIndex != -1) && !Player.elements.bitmaps[elementIndex].isAnimating()) {
			Player.resetPlayback();
			if ((Player.elements.bitmaps[elementIndex].status != 2)) {
				// Started 50 ms later on the main handler instead of immediately.
				Player.mainHandler.postDelayed(new DelayedAnimationTask(this, elementIndex), 50);
			} else {
				// A loaded element that has finished is laid out again where its run ended (it
				// started the run over, without end). Page numbers are 1-based here, so page 1
				// reads pageSampleSizes[0].
				Player.applyLayoutMargins();
				Player.elements.bitmaps[elementIndex].applyScale(Player.getBaseScale(), Player.layoutParams, Player.pageSampleSizes[Player.currentPage - 1]);
			}
		}
		if ((elementIndex != -1) && (Player.elements.bitmaps[elementIndex].pageId != null)) {
			String url = Player.elements.bitmaps[elementIndex].pageId;
			// Code 0 treats the link as a page number, 1 closes the player, 2 and 4 move one
			// spread forward or back, and 5 uses the page navigator. Each of these codes returns,
			// so the show/hide step below only runs for other codes.
			switch (Player.getActionCode(url)) {
			case 0:
				Player.goToPage(this.player, Integer.parseInt(url), false, 182);
				return;
			case 1:
				this.player.finish();
				return;
			case 2:
				// Example: current page 4 with a spread size of 2 asks getSpreadStart for page 6.
				// If that spread start is page 4, nothing moves.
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
				// Only pages the navigator holds an id for can jump, and never to the page already
				// shown.
				if (this.player.pageNavigator.hasId(Player.currentPage)) {
					int fp = this.player.pageNavigator.getId(Player.currentPage);
					if (fp != Player.currentPage) {
						Player.goToPage(this.player, fp, false, 182);
					}
				}
				return;
			}
		}
		// Started only when the element has at least two stored positions.
		if ((elementIndex != -1) && (Player.elements.bitmaps[elementIndex].lastPosition != null) && (Player.elements.bitmaps[elementIndex].lastPosition.length > 1)) {
			Thread thread = new Thread(new ShowHideTask(this, elementIndex), "***onAnimationEnd#" + elementId);
			// 5 is Thread.NORM_PRIORITY.
			thread.setPriority(5);
			thread.start();
		}
	}

	@Override
	public final void onItemAnimationEnd(int animationId, int elementId) {
		if (elementId != -1) {
			// Each step end gets its own thread, named after the animation id.
			Thread thread = new Thread(new StepEventTask(this, animationId, elementId), "***onAnimationStepEnd#" + animationId);
			thread.setPriority(5);
			thread.start();
		}
	}
}
