/*
 * Scrolls the view's vertical and horizontal scrollers to an aligned position, then shows its
 * image view; a mode of -1 leaves that axis untouched.
 */
package com.quavaren.player.element;

import android.view.View;

final class ScrollAlignRunnable implements Runnable {
	private final int verticalMode;
	private final int horizontalMode;
	final AnimatedView container;

	ScrollAlignRunnable(AnimatedView container, int verticalMode, int horizontalMode) {
		this.container = container;
		this.verticalMode = verticalMode;
		this.horizontalMode = horizontalMode;
	}
	
	@Override
	public final void run() {
		if (verticalMode != -1) {
            // Mode 0 scrolls by the full container height, and any other mode centres the view,
            // e.g. container 1000 and view 400 give 300.
            int align = verticalMode == 0 ? container.container
                    .getHeight() : container.container
                    .getHeight() / 2
                    - container.getHeight() / 2;
            container.verticalScroll.scrollTo(0, align);
        }
		if (horizontalMode != -1) {
            int align = horizontalMode == 0 ? container.container
                    .getWidth() : container.container.getWidth()
                    / 2 - container.getWidth() / 2;
            container.horizontalScroll.scrollTo(align, 0);
        }
        container.imageView.setVisibility(View.VISIBLE);
	}
}
