/*
 * Runnable that dismisses the front end's download dialog and then finishes the activity.
 */
package com.quavaren.player.activities;

final class DismissAndFinishTask implements Runnable
{
	final FrontEnd frontEnd;

	DismissAndFinishTask(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void run()
	{
		frontEnd.downloadDialog.dismiss();
		frontEnd.finish();
	}
}
