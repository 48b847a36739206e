package com.quavaren.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * The reader's page slots: one child per slot, the displayed child is the current page.
 */
public class ViewAnimatorEx extends ViewAnimator {

	public ViewAnimatorEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Drops the slot change animations and stops those running on the slots, before the reader
	 * closes.
	 */
	public final void release() {
		setInAnimation(null);
		setOutAnimation(null);
		// Every child is cleared, not only the displayed one, so no slot is left with an animation
		// running.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).clearAnimation();
		}
	}
}
