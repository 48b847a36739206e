/*
 * Button listener that hides the dialog given at construction, not the one passed to onClick.
 * Hiding keeps the dialog, so it can be shown again later.
 */
package com.quavaren.player.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class HideDialogClickListener implements DialogInterface.OnClickListener
{
	final FrontEnd frontEnd;

	private final AlertDialog dialog;

	HideDialogClickListener(FrontEnd frontEnd, AlertDialog dialog)
	{
		this.frontEnd = frontEnd;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog2, int which)
	{
		dialog.hide();
	}
}
