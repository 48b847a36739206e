/*
 * Plays the arrow's pulse animation when run, then sets every later pulse to wait one second.
 */
package com.quavaren.player.element;

final class ArrowPulseTask implements Runnable {
	final SubPageArrow arrow;

	ArrowPulseTask(SubPageArrow arrow) {
		this.arrow = arrow;
	}

	@Override
	public final void run() {
		this.arrow.startAnimation(this.arrow.pulseAnimation);
		this.arrow.pulseDelay = 1000L;
	}
}
