/*
 * Cover click handler that finds the entry by the clicked view's id instead of its position, so
 * view order need not match index order. Otherwise it acts like the position-based click.
 */
package com.quavaren.player.activities;

import android.view.View;
import android.widget.AdapterView;

final class ItemIdClickListener implements AdapterView.OnItemClickListener
{
	final FrontEnd frontEnd;

	ItemIdClickListener(FrontEnd frontEnd)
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
		{
			// indexOfId maps the view id to the entry index used below.
			int index = frontEnd.publicationIndex.indexOfId(v.getId());
			if (frontEnd.purchasesEnabled && frontEnd.publicationIndex.entries[index].status == 3)
				frontEnd.buyMagazine(frontEnd.publicationIndex.entries[index]);
			else
				frontEnd.openIssue(index);
		}
	}
}
