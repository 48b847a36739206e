/*
 * Record of one channel's numbers and flags, read and written through ChannelTable by 1-based
 * channel number.
 */
package com.quavaren.player.model;

public final class ChannelState {
	int id;
	int start;
	int end;
	int depth;
	int mode;
	boolean visible;
	boolean active;
	boolean locked;
	boolean muted;
	int scale;
	boolean pinned;
	int order;
	final ChannelTable table;

	public ChannelState(ChannelTable table, int id, int scale) {
		this.table = table;
		this.id = id;
		// Numeric fields start at -1 and all flags at false; scale takes the caller's value.
		this.start = -1;
		this.end = -1;
		this.depth = -1;
		this.mode = -1;
		this.visible = false;
		this.active = false;
		this.locked = false;
		this.scale = scale;
		this.order = -1;
	}
}
