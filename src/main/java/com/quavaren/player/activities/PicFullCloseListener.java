/*
 * Click handler for the PicFull screen's close control; it finishes the activity.
 */
package com.quavaren.player.activities;

import android.view.View;

final class PicFullCloseListener implements android.view.View.OnClickListener {
	final PicFull activity;

	PicFullCloseListener(PicFull activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
