/*
 * Runnable that starts the animation of the element bitmap at index arg0 in Player.elements; the
 * owner listener is only stored.
 */
package com.quavaren.player.activities;

final class DelayedAnimationTask implements Runnable {
	final PageChangeListener owner;
	private final int arg0;

	DelayedAnimationTask(PageChangeListener _owner, int _arg0) {
		this.owner = _owner;
		this.arg0 = _arg0;
	}

	@Override
	public final void run() {
		Player.elements.bitmaps[arg0].startAnimation();
	}
}
