package com.quavaren.player.element;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Restarts the container's restart animator when an animation ends normally; a cancel sets the
 * flag that blocks the restart.
 */
final class AnimationRestartListener extends AnimatorListenerAdapter {

	final AnimatedView container;

	AnimationRestartListener(AnimatedView container) {
		this.container = container;
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
		container.cancelled = true;
		container.onAnimatorCancelled();
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		if (!container.cancelled && container.restartAnimator != null) {
			container.restartAnimator.start();
		}
		// Pending animators are cleared on every end, cancelled or not.
		if (container.pendingAnimators.size() > 0) {
			container.pendingAnimators.clear();
		}
	}
}
