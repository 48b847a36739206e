/*
 * Runnable that tells the front end's cover adapter its data changed, so the cover list redraws.
 */
package com.quavaren.player.activities;

final class AdapterRefresher implements Runnable
{
	final CoverStatusUpdater owner;

	AdapterRefresher(CoverStatusUpdater owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.frontEnd.coverAdapter.notifyDataSetChanged();
	}
}
