/*
 * Forwards a tap on the hidden marker to onHiddenClick with the view id, which GridAdapter sets to
 * the item id.
 */
package com.quavaren.player.grid;

import android.view.View;

final class HiddenClickListener implements View.OnClickListener 
{
	final GridAdapter adapter;
	
	HiddenClickListener(GridAdapter gridAdapter) {	this.adapter = gridAdapter;	}

	public final void onClick(View Param)
	{    		
    	this.adapter.listener.onHiddenClick(Param.getId());
    }
}
