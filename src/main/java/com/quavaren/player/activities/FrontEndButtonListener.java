/*
 * Click listener that ignores which view was clicked and calls handleButtonClick on the FrontEnd
 * it was built with.
 */
package com.quavaren.player.activities;

import android.view.View;

final class FrontEndButtonListener implements View.OnClickListener {
	final FrontEnd frontEnd;

	FrontEndButtonListener(FrontEnd frontEnd) {
		this.frontEnd = frontEnd;
	}

	@Override
	public final void onClick(View view1) {
		frontEnd.handleButtonClick();
	}
}
