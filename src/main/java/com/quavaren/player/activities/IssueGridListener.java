/*
 * Routes taps on the issue grid to the front end. A tap is ignored while FrontEnd.exiting is set;
 * otherwise it buys or opens the issue at that position. Long and hidden taps select the position
 * instead.
 */
package com.quavaren.player.activities;

import com.quavaren.player.grid.GridListener;

final class IssueGridListener implements GridListener
{
	final FrontEnd frontEnd;

	IssueGridListener(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
    public void onItemClick(final int position) {
		if (FrontEnd.exiting)
		{
		}
		else
		{
			// The grid position goes through indexOfId to become an index into entries; an index
			// at or past the end of entries is ignored.
			int index = frontEnd.publicationIndex.indexOfId(position);
			if (index < frontEnd.publicationIndex.entries.length)
			{
				if (frontEnd.publicationIndex.entries != null && frontEnd.publicationIndex.entries[index] != null)
				{
					// Only status 3 with purchases enabled leads to buyMagazine; any other case
					// opens the issue.
					if (frontEnd.purchasesEnabled && frontEnd.publicationIndex.entries[index].status == 3)
						frontEnd.buyMagazine(frontEnd.publicationIndex.entries[index]);
					else
						frontEnd.openIssue(index);
				}
			}
		}
	}

	@Override
	public void onItemLongClick(int position)
	{
		frontEnd.setSelected(position);
	}

	@Override
	public void onHiddenClick(int position)
	{
		frontEnd.setSelected(position);
	}
}
