/*
 * Receives the item id of a tapped, long-pressed or hidden-marker cell.
 */
package com.quavaren.player.grid;

public abstract interface GridListener 
{
	public abstract void onItemClick(int id);
	public abstract void onItemLongClick(int id);
	public abstract void onHiddenClick(int id);
}
