/*
 * "Give up" button of AuthCheckTask's error dialog: cancels authentication, resets the selection
 * and reloads the current issue's preview at 0, 0.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class GiveUpListener implements DialogInterface.OnClickListener {
	
	final AuthCheckTask owner;

	GiveUpListener(final AuthCheckTask owner) {

		this.owner = owner;

	}


	public final void onClick(final DialogInterface dialog, final int which) {

		owner.frontEnd.cancelAuthentication();
		owner.frontEnd.resetSelection();
		owner.frontEnd.loadIssuePreview(owner.frontEnd.currentIssue, 0, 0);

	}

}
