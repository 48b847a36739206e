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
			// The grid reports a value that positionOf maps to an array index.
			int index = frontEnd.issueList.positionOf(position);
			if (index < frontEnd.issueList.issues.length)
			{
				if (frontEnd.issueList.issues != null && frontEnd.issueList.issues[index] != null)
				{
					// Type 3 issues are bought when purchases are enabled; others are opened.
					if (frontEnd.purchasesEnabled && frontEnd.issueList.issues[index].type == 3)
						frontEnd.buyMagazine(frontEnd.issueList.issues[index]);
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
