package com.quavaren.player.activities;

/**
 * Marks each cover 1 if downloaded, else 0, then posts an adapter refresh to the handler.
 */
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
		for (int i = 0; i < frontEnd.issueList.issues.length; i++)
			frontEnd.coverAdapter.setStatus(i, frontEnd.isIssueDownloaded(frontEnd.issueList.issues[i].id) ? 1 : 0);

		frontEnd.handler.post(new AdapterRefresher(this));
	}
}
