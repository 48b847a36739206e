/*
 * Forwards taps on a cell's cover or left button, passing the view id that GridAdapter set from
 * the item id.
 */
package com.quavaren.player.grid;

import android.view.View;

final class ItemClickListener implements View.OnClickListener 
{
	final GridAdapter adapter;
	
	ItemClickListener(GridAdapter gridAdapter) {	this.adapter = gridAdapter;	}	
	
		public final void onClick(View v)
		{
   		this.adapter.listener.onItemClick(v.getId());
		}
	}
