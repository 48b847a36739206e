/*
 * Whether a link icon shows and its URL, kept per SkinConfig.
 */
package com.quavaren.player.model;

public final class IconStyle {
	public boolean visible;
	public String url;
	final SkinConfig owner;

	public IconStyle(SkinConfig skinConfig) {
		this.owner = skinConfig;
	}
}
