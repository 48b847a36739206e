/*
 * Carries one style's fill and stroke colors, alphas and stroke width, tied to its SkinConfig.
 */
package com.quavaren.player.model;

public final class ActiveStyle {
	public int fillColor;
	public byte fillAlpha;
	public int strokeColor;
	public byte strokeAlpha;
	public byte strokeWidth;
	final SkinConfig owner;

	public ActiveStyle(SkinConfig skinConfig) {
		this.owner = skinConfig;
	}
}
