/*
 * Keeps the title and action buttons in step with the selected cover. A selection shows the
 * entry's title and the buttons for its status. No selection clears the title and uses status 1.
 */
package com.quavaren.player.activities;

import android.view.View;
import android.widget.AdapterView;

final class ItemSelectionListener implements AdapterView.OnItemSelectedListener
{
	final FrontEnd frontEnd;

	ItemSelectionListener(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public void onItemSelected(AdapterView parent, View v, int position, long id)
	{
		frontEnd.titleView.setText(frontEnd.publicationIndex.entries[position].title);
		frontEnd.updateActionButtons(frontEnd.publicationIndex.entries[position].status);
	}

	@Override
	public void onNothingSelected(AdapterView parent)
	{
		frontEnd.titleView.setText("");
		frontEnd.updateActionButtons(1);
	}
}
