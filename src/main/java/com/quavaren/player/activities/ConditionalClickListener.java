/*
 * Dialog click listener that either posts the front end's retry task to its handler or cancels the
 * loader, depending on the retry flag.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

final class ConditionalClickListener implements DialogInterface.OnClickListener
{
	final FrontEnd frontEnd;

	private final boolean retry;

	ConditionalClickListener(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
		retry = false;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (retry)
			frontEnd.handler.post(frontEnd.retryTask);
		else
			frontEnd.loader.cancel();
	}
}
