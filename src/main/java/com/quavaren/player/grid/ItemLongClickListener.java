/*
 * Forwards a long press on a cover to onItemLongClick; returning true consumes the event, so no
 * ordinary click follows it.
 */
package com.quavaren.player.grid;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener 
{
	final GridAdapter adapter;

	ItemLongClickListener(GridAdapter gridAdapter) {	this.adapter = gridAdapter;	}

	public final boolean onLongClick(View v)
    {
    	this.adapter.listener.onItemLongClick(v.getId());
    	return true;
    }
}
