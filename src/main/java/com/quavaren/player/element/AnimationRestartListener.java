/*
 * Starts the view's reverse animation when a forward animation finishes normally, and clears the
 * reverse queue after any ending.
 */
package com.quavaren.player.element;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class AnimationRestartListener extends AnimatorListenerAdapter {

	final AnimatedView container;

	AnimationRestartListener(AnimatedView container) {
		this.container = container;
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
		// Android calls onAnimationEnd after a cancel too, so this flag is what keeps
		// onAnimationEnd from starting the reverse animation.
		container.cancelled = true;
		container.resetToInitial();
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		if (!container.cancelled && container.reverseAnim != null) {
			container.reverseAnim.start();
		}
		if (container.reverseQueue.size() > 0) {
			container.reverseQueue.clear();
		}
	}
}
