/*
 * Dialog button listener that asks the front end to refresh its view whenever any of the dialog's
 * buttons is pressed.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class FrontEndCallClickListener implements DialogInterface.OnClickListener
{
	final FrontEnd frontEnd;

	FrontEndCallClickListener(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		frontEnd.refreshView();
	}
}
