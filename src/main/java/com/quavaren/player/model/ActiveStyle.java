package com.quavaren.player.model;

/**
 * Colors are ints parsed from hex. Alphas are stored as signed bytes in the range 0 to 255.
 */
public final class ActiveStyle {
	public int color;
	public byte alpha;
	public int borderColor;
	public byte borderAlpha;
	public byte borderWidth;
	final SkinConfig owner;

	public ActiveStyle(SkinConfig skinConfig) {
		this.owner = skinConfig;
	}
}
