/*
 * Implements ChoiceSet over parallel values and labels lists read by position, with a selected
 * index, a default index and a list of enabled values; points, owner and multiSelect are stored
 * but not read here.
 */
package com.quavaren.player.model;

import android.graphics.PointF;

import java.util.List;

public final class ActiveOptions extends ChoiceSet {
	public boolean multiSelect;
	public List values;
	public List labels;
	public PointF[] points;
	public int selected;
	public List enabledValues;
	public SkinConfig owner;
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
		// Boxes value and searches with equals, so any Integer entry with the same number counts
		// as enabled.
		return this.enabledValues.indexOf(Integer.valueOf(value)) != -1;
	}
}
