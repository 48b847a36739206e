/*
 * Marks every publication index entry in the cover adapter as downloaded (1) or not (0), then
 * triggers a redraw.
 */
package com.quavaren.player.activities;

final class CoverStatusUpdater implements Runnable
{
	final FrontEnd frontEnd;

	CoverStatusUpdater(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void run()
	{
		for (int i = 0; i < frontEnd.publicationIndex.entries.length; i++)
			frontEnd.coverAdapter.updateItemStatus(i, frontEnd.isIssueDownloaded(frontEnd.publicationIndex.entries[i].id) ? 1 : 0);

		// Posted after the loop, so the adapter is notified once, after all statuses are set.
		frontEnd.handler.post(new AdapterRefresher(this));
	}
}
