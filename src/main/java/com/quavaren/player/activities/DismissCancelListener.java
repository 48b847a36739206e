/*
 * Dialog button listener that cancels the front end's pending task, then cancels the dialog, which
 * also fires any cancel listener attached to it.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnClickListener
{
	final FrontEnd frontEnd;

	DismissCancelListener(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		frontEnd.cancelPendingTask();
		dialog.cancel();
	}
}
