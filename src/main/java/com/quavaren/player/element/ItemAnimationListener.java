/*
 * Tracks an AnimatedView's animators by hash code: on start it sets the pivot from a frame, and on
 * end it records and reports the animator's position.
 */
package com.quavaren.player.element;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ItemAnimationListener extends AnimatorListenerAdapter {

	final AnimatedView container;

	ItemAnimationListener(AnimatedView container) {
		this.container = container;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		container.currentIndex = container.animatorIds.indexOf(animation
				.hashCode());
		container.listener.onItemAnimationEnd(container.getId(),
				container.currentIndex);
	}

	@Override
	public final void onAnimationStart(Animator animation) {
		if (!container.isStatic) {
			// The pivot comes from the frame after this animator's position, e.g. animator 1 uses
			// start frame 2, and an unknown animator gives -1 + 1, frame 0.
			int index = container.animatorIds
					.indexOf(animation.hashCode()) + 1;
			container.setPivotX(container.getStartFrame(index)
					.pivotX * container.scale);
			container.setPivotY(container.getStartFrame(index)
					.pivotY * container.scale);
		}
	}
}
