package com.quavaren.player.activities;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener
{
	final FrontEnd frontEnd;

	ItemClickListener(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		// Clicks are ignored while the app is exiting.
		if (FrontEnd.exiting)
		{
		}
		else
			if (position < frontEnd.issueList.issues.length)
			{
				if (frontEnd.issueList.issues != null && frontEnd.issueList.issues[position] != null)
				{
					if (frontEnd.purchasesEnabled && frontEnd.issueList.issues[position].type == 3)
						frontEnd.buyMagazine(frontEnd.issueList.issues[position]);
					else
						frontEnd.openIssue(position);
				}
			}
	}
}
