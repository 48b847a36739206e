/*
 * Plain item record; index starts at -1 and selected at false.
 */
package com.quavaren.player.model;

public final class ItemInfo {
	public int index = -1;
	public String label;
	public boolean selected = false;
	public int size;
	public int sequence;
}
