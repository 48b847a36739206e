/*
 * Negative button of AuthenticateTask's error dialog. Only code 1, bad credentials, resets the
 * login and shows the login form again. Other codes just let the dialog close.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class ReloadOnClickListener implements DialogInterface.OnClickListener {
	
	private final int code;
	final AuthenticateTask owner;

	ReloadOnClickListener(final AuthenticateTask owner, final int code) {

		this.owner = owner;
		this.code = code;

	}


	public final void onClick(final DialogInterface dialog, final int which) {

		switch (code) {
			case 1:
				owner.frontEnd.resetLogin();
				owner.frontEnd.showLoginForm();
				break;
			default:
				break;
		}

	}

}
