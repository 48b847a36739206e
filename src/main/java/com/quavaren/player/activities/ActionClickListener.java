/*
 * Dialog button listener that runs whatever action the front end has stored in its pendingAction
 * field, whichever button was pressed.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class ActionClickListener implements DialogInterface.OnClickListener
{
	final FrontEnd frontEnd;

	ActionClickListener(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		frontEnd.pendingAction.execute();
	}
}
