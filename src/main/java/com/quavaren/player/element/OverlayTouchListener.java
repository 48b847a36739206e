/*
 * Converts each touch on the overlay into window coordinates and reports it, without consuming the
 * event.
 */
package com.quavaren.player.element;

import android.view.MotionEvent;
import android.view.View;

final class OverlayTouchListener implements View.OnTouchListener {

	final AnimatedView container;

	OverlayTouchListener(AnimatedView container) {
		this.container = container;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int[] location = new int[2];
		container.scrollTarget.getLocationInWindow(location);
		container.getId();
		// The point is the window position plus the local point minus the scroll, e.g. location
		// (100,200), touch (30,40) and scroll (0,500) give (130,-260).
		container.listener.onPointTouched(
				location[0] + event.getX()
						- container.scrollTarget.getScrollX(),
				location[1] + event.getY()
						- container.scrollTarget.getScrollY());
		// Returning false lets the touched view's own handling still run.
		return false;
	}
}
