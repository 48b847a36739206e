package com.quavaren.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The inline photo gallery's flipper.
 */
public class ViewFlipperEx extends ViewFlipper {

	public ViewFlipperEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stops the flipping and goes back to the first photo.
	 */
	public final void restartFlipping() {
		stopFlipping();
		// On an empty flipper the reset is skipped, so restarting with no photos only stops the
		// flipping.
		if (getChildCount() > 0) {
			setDisplayedChild(0);
		}
	}
}
