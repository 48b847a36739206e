/*
 * Carries one style's fill and stroke colors, alphas and stroke width, tied to its SkinConfig.
 */
package com.quavaren.player.model;

public final class RollStyle {
	public int fillColor;
	public byte fillAlpha;
	public int strokeColor;
	public byte strokeAlpha;
	public byte strokeWidth;
	final SkinConfig owner;

	public RollStyle(SkinConfig skinConfig) {
		this.owner = skinConfig;
	}
}
