/*
 * Runnable that finishes the front end activity when run, for example from a handler post.
 */
package com.quavaren.player.activities;

final class FinishTask implements Runnable
{
	final FrontEnd frontEnd;

	FinishTask(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void run()
	{
		frontEnd.finish();
	}
}
