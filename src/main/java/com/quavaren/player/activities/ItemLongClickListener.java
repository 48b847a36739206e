/*
 * Long-click handler that marks the pressed view's id as selected.
 */
package com.quavaren.player.activities;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final FrontEnd frontEnd;

	ItemLongClickListener(FrontEnd frontEnd)
	{
		this.frontEnd = frontEnd;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		frontEnd.setSelected(v.getId());
		// Returning true consumes the long click, so no ordinary item click follows it.
		return true;
	}
}
