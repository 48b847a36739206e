/*
 * Abstract read-only view of a choice list: selected index, value and label by position, default
 * index, and whether a value is enabled.
 */
package com.quavaren.player.model;

public abstract class ChoiceSet {
	public abstract int getSelected();

	public abstract int getValue(int index);

	public abstract int getCount();

	public abstract String getLabel(int index);

	public abstract int getDefaultIndex();

	public abstract boolean isEnabledValue(int value);
}
