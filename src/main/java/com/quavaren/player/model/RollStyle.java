package com.quavaren.player.model;

/**
 * Same layout as ActiveStyle, filled from the "nroll_" part of the spec.
 */
public final class RollStyle {
	public int color;
	public byte alpha;
	public int borderColor;
	public byte borderAlpha;
	public byte borderWidth;
	final SkinConfig owner;

	public RollStyle(SkinConfig skinConfig) {
		this.owner = skinConfig;
	}
}
