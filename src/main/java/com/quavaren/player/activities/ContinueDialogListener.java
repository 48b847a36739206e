/*
 * Button handler for FrontEndCheckTask's missing-package warning; pressing Continue finishes the
 * front-end activity.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class ContinueDialogListener implements DialogInterface.OnClickListener {
	final FrontEndCheckTask owner;

	ContinueDialogListener(FrontEndCheckTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}
}
