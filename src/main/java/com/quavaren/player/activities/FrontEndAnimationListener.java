/*
 * When an animation ends, passes children of FrontEnd's container to FrontEnd.recycleView: the
 * first child if it still has children of its own, and the fourth child if one exists and FrontEnd
 * is not paused.
 */
package com.quavaren.player.activities;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Listener that recycles front end views once an animation ends
 */
final class FrontEndAnimationListener implements Animation.AnimationListener {

	final FrontEnd frontEnd;

	FrontEndAnimationListener(FrontEnd frontEnd) {
		super();
		this.frontEnd = frontEnd;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Child 0 is cast to ViewGroup, so it must be one; an empty child 0 is not recycled.
		if (frontEnd.container.getChildAt(0) != null && ((ViewGroup) frontEnd.container.getChildAt(0)).getChildCount() > 0) {
			FrontEnd.recycleView(frontEnd, frontEnd.container.getChildAt(0));
		}
		if (frontEnd.container.getChildCount() > 3 && !FrontEnd.paused) {
			FrontEnd.recycleView(frontEnd, frontEnd.container.getChildAt(3));
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
