/*
 * Runnable that removes the background of a fixed child of the front end's root layout.
 */
package com.quavaren.player.activities;

final class ClearChildBackgroundTask implements Runnable
{
	final FrontEnd frontEnd;

	ClearChildBackgroundTask(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void run()
	{
		// getChildAt returns null for an index out of range, so a layout with fewer children is
		// left alone.
		if (frontEnd.rootLayout.getChildAt(4) != null)
			frontEnd.rootLayout.getChildAt(4).setBackgroundDrawable(null);
	}
}
