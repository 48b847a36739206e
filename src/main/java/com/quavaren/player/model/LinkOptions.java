/*
 * Implements ChoiceSet over parallel values and labels lists read by position, with a bounding box
 * (top, left, bottom, right), a selected index, a default index and a list of enabled values.
 */
package com.quavaren.player.model;

import java.util.List;

public final class LinkOptions extends ChoiceSet {
	public int top;
	public int left;
	public int bottom;
	public int right;
	public List values;
	public List labels;
	public int selected;
	public List enabledValues;
	public SkinConfig owner;
	public boolean multiSelect;
	public int defaultIndex;

	@Override
	public final int getSelected() {
		return this.selected;
	}

	@Override
	public final int getValue(int index) {
		return ((Integer) this.values.get(index)).intValue();
	}

	@Override
	public final int getCount() {
		return this.values.size();
	}

	@Override
	public final String getLabel(int index) {
		return (String) this.labels.get(index);
	}

	@Override
	public final int getDefaultIndex() {
		return this.defaultIndex;
	}

	@Override
	public final boolean isEnabledValue(int value) {
		// indexOf compares with equals on the boxed value, so only an Integer entry with the same
		// number gives true.
		return this.enabledValues.indexOf(Integer.valueOf(value)) != -1;
	}
}
