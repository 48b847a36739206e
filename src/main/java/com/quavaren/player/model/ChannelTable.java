/*
 * Holds a fixed array of ChannelState records and reads or writes one field per call, addressed by
 * a 1-based channel number that maps to array slot number minus one. The start, end, depth, mode
 * and scale getters return -1 instead of reading when the number is not positive or the array is
 * null, and getOrder returns -1 only for number -1. Every setter and boolean query indexes the
 * slot directly.
 */
package com.quavaren.player.model;

// Channel numbers passed to these methods are 1-based.
public final class ChannelTable {
	public ChannelState[] channels;

	/**
	 * Every slot starts null, so each must be given a ChannelState before any accessor uses that
	 * channel number.
	 */
	public ChannelTable(int count) {
		this.channels = new ChannelState[count];
	}

	public final int getStart(int index) {
		// Channel 1 reads slot 0; numbers of 0 or less give -1, but a number above the array
		// length still throws.
		return (index > 0 && this.channels != null) ? this.channels[index - 1].start : -1;
	}

	public final void setEnd(int index, int value) {
		this.channels[index - 1].end = value;
	}

	public final void setMuted(int index, boolean value) {
		this.channels[index - 1].muted = value;
	}

	public final int getEnd(int index) {
		return (index > 0 && this.channels != null) ? this.channels[index - 1].end : -1;
	}

	public final void setScale(int index, int value) {
		this.channels[index - 1].scale = value;
	}

	public final void setPinned(int index, boolean value) {
		this.channels[index - 1].pinned = value;
	}

	public final int getDepth(int index) {
		return (index > 0 && this.channels != null) ? this.channels[index - 1].depth : -1;
	}

	public final void setStart(int index, int value) {
		this.channels[index - 1].start = value;
	}

	public final int getMode(int index) {
		return (index > 0 && this.channels != null) ? this.channels[index - 1].mode : -1;
	}

	public final void setMode(int index, int value) {
		this.channels[index - 1].mode = value;
	}

	public final int getScale(int index) {
		return (index > 0 && this.channels != null) ? this.channels[index - 1].scale : -1;
	}

	public final void setDepth(int index, int value) {
		this.channels[index - 1].depth = value;
	}

	/**
	 * Unlike getStart, this has no guard, so the number must lie between 1 and the array length.
	 */
	public final int getId(int index) {
		return this.channels[index - 1].id;
	}

	public final void setOrder(int index, int value) {
		this.channels[index - 1].order = value;
	}

	public final void setId(int index, int value) {
		this.channels[index - 1].id = value;
	}

	public final boolean hasId(int index) {
		return this.channels[index - 1].id != -1;
	}

	public final void show(int index) {
		this.channels[index - 1].visible = true;
	}

	public final void hide(int index) {
		this.channels[index - 1].visible = false;
	}

	public final void activate(int index) {
		this.channels[index - 1].active = true;
	}

	public final void lock(int index) {
		this.channels[index - 1].locked = true;
	}

	public final boolean isVisible(int index) {
		return this.channels[index - 1].visible;
	}

	public final boolean isActive(int index) {
		return this.channels[index - 1].active;
	}

	/**
	 * Only -1 returns -1 without a lookup; every other number, 0 included, indexes the array
	 * directly.
	 */
	public final int getOrder(int index) {
		return index != -1 ? this.channels[index - 1].order : -1;
	}

	public final boolean isMuted(int index) {
		return this.channels[index - 1].muted;
	}

	public final boolean isPinned(int index) {
		return this.channels[index - 1].pinned;
	}
}
