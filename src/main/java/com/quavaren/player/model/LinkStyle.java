package com.quavaren.player.model;

/**
 * Same layout as ActiveStyle, filled from the "nlink_" part of the spec.
 */
public final class LinkStyle {
	public int color;
	public byte alpha;
	public int borderColor;
	public byte borderAlpha;
	public byte borderWidth;
	final SkinConfig owner;

	public LinkStyle(SkinConfig skinConfig) {
		this.owner = skinConfig;
	}
}
