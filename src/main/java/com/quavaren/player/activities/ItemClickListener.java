/*
 * Cover click handler. Clicks are ignored while the app is exiting. Otherwise, for a valid
 * position, the purchase flow starts when purchases are on and the entry's status is 3, and the
 * issue opens in every other case.
 */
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
		if (FrontEnd.exiting)
		{
		}
		else
			if (position < frontEnd.publicationIndex.entries.length)
			{
				if (frontEnd.publicationIndex.entries != null && frontEnd.publicationIndex.entries[position] != null)
				{
					if (frontEnd.purchasesEnabled && frontEnd.publicationIndex.entries[position].status == 3)
						frontEnd.buyMagazine(frontEnd.publicationIndex.entries[position]);
					else
						frontEnd.openIssue(position);
				}
			}
	}
}
